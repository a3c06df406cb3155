/*
 * Holds the tree rows, a list of missing response numbers, and the display mode, which defaults to
 * response order.
 */
package jp.zalvavo.feature.threadreader

import jp.zalvavo.core.settings.ReplyTreeDisplayMode

internal data class CombinedReplyTree(
    val rows: List<CombinedReplyTreeRow>,
    val missingResponseNos: List<Int>,
    val displayMode: ReplyTreeDisplayMode = ReplyTreeDisplayMode.ResponseOrder,
)
