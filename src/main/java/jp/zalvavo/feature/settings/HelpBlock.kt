/*
 * Sealed set of help content blocks, so a when over HelpBlock can be exhaustive; list items
 * default to a bullet marker.
 */
package jp.zalvavo.feature.settings

sealed interface HelpBlock {
    data class Paragraph(val text: String) : HelpBlock
    data class Heading(val text: String) : HelpBlock
    data class ListItem(val text: String, val marker: String = "•") : HelpBlock
    data class Illustration(
        val illustration: HelpIllustration,
        val caption: String,
    ) : HelpBlock
}
