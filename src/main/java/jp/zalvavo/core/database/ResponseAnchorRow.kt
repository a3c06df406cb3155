/*
 * A plain holder with the same fields as ResponseAnchorEntity, without table annotations.
 */
package jp.zalvavo.core.database

data class ResponseAnchorRow(
    val threadId: String,
    val sourceResponseNo: Int,
    val targetResponseNo: Int,
    val anchorText: String,
)
