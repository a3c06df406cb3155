/*
 * Holds one inline link match as start and end positions with tag and annotation strings.
 */
package jp.zalvavo.feature.threadreader

private data class InlineLinkMatch(
    val start: Int,
    val end: Int,
    val tag: String,
    val annotation: String,
)
