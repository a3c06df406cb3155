/*
 * Pairs a response number with its optional response and a loading flag.
 */
package jp.zalvavo.feature.threadreader

internal data class AnchorPreviewEntry(
    val responseNo: Int,
    val response: ResponseUi?,
    val isLoading: Boolean,
)
