package jp.zalvavo

sealed interface BakusaiBodyLink {
    val sourceUrl: String

    data class Board(
        val boardId: String,
        override val sourceUrl: String
    ) : BakusaiBodyLink

    /**
     * Only threadId is required here; boardId may be null, while sourceUrl is kept on every link.
     */
    data class Thread(
        val threadId: String,
        val boardId: String?,
        override val sourceUrl: String
    ) : BakusaiBodyLink
}
