/*
 * Wraps a title mode and derives two flags from it by equality.
 */
package jp.zalvavo.core.settings

data class ReaderHeaderPreference(
    val titleMode: ReaderTitleMode
) {
    /**
     * Both flags are false when the mode is Normal.
     */
    val compactTitle: Boolean
        get() = titleMode == ReaderTitleMode.Compact

    val minimalTitle: Boolean
        get() = titleMode == ReaderTitleMode.Minimal
}
