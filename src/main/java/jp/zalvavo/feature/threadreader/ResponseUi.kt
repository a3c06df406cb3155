/*
 * Holds one thread response as display data: number, author, time, body, anchors and display
 * flags.
 */
package jp.zalvavo.feature.threadreader

data class ResponseUi(
    val number: Int,
    val author: String,
    val postedAt: String,
    val body: String,
    val anchors: List<AnchorUi> = emptyList(),
    val refCount: Int = 0,
    val isUnreadStart: Boolean = false,
    val isHighlighted: Boolean = false,
    val hiddenByNg: Boolean = false,
)
