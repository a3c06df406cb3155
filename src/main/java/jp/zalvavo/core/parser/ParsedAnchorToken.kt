/*
 * Holds an anchor's text, its target response numbers, and a separate Long count of omitted
 * targets.
 */
package jp.zalvavo.core.parser

data class ParsedAnchorToken(
    val text: String,
    val targetResponseNos: List<Int>,
    val omittedTargetCount: Long
)
