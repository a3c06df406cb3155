/*
 * Names the direction of a reader slide, with None alongside Next and Previous.
 */
package jp.zalvavo

internal enum class ReaderSlideDirection {
    None,
    Next,
    Previous,
}
