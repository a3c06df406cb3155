/*
 * A colour mark on one response number, stamped with its update time.
 */
package jp.zalvavo.core.model

data class ResponseMark(
    val responseNo: Int,
    val color: ResponseMarkColor,
    val updatedAt: Long,
)
