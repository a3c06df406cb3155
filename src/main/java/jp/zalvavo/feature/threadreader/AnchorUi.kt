/*
 * Holds an anchor's display text and the response number it targets.
 */
package jp.zalvavo.feature.threadreader

data class AnchorUi(
    val text: String,
    val targetResponseNo: Int,
)
