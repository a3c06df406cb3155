/*
 * Links one source response to one target response, keeping the anchor text.
 */
package jp.zalvavo.core.parser

data class ExtractedAnchor(
    val sourceResponseNo: Int,
    val targetResponseNo: Int,
    val anchorText: String,
)
