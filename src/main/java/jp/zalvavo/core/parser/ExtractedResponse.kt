/*
 * Holds one parsed response, with the post time and body kept as unparsed raw text.
 */
package jp.zalvavo.core.parser

data class ExtractedResponse(
    val threadId: String?,
    val responseNo: Int,
    val author: String?,
    val postedAtRaw: String?,
    val bodyRaw: String,
    val isDeleted: Boolean,
    val sourcePage: Int?
)
