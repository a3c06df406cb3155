/*
 * Stores a colour mark on one response of a thread, with its update time.
 */
package jp.zalvavo.core.backup

import jp.zalvavo.core.model.ResponseMarkColor

internal data class BackupResponseMark(
    val threadId: String,
    val responseNo: Int,
    val color: ResponseMarkColor,
    val updatedAt: Long,
)
