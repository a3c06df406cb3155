/*
 * Holds one help topic's identifying text and its content blocks.
 */
package jp.zalvavo.feature.settings

data class HelpTopic(
    val id: String,
    val title: String,
    val subtitle: String,
    val blocks: List<HelpBlock>,
)
