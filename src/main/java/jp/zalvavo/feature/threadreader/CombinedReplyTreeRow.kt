/*
 * Holds one display row of the combined tree, with its indentation data.
 */
package jp.zalvavo.feature.threadreader

/**
 * Rows with isReference true repeat a response already shown and are not expanded under it.
 */
internal data class CombinedReplyTreeRow(
    val responseNo: Int,
    val response: ResponseUi?,
    val parentResponseNo: Int?,
    val depth: Int,
    val referenceResponseNos: List<Int>,
    val isDirectReference: Boolean,
    val isLastSibling: Boolean = true,
    val continuationMask: Int = 0,
    val isReference: Boolean = false,
) {
    /** 参照行は親とレス番号の組、通常行はレス番号でキーを作る。 */
    val key: String
        get() = if (isReference) {
            "edge-$parentResponseNo-$responseNo"
        } else {
            "response-$responseNo"
        }
}
