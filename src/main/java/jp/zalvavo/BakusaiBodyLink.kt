/*
 * Turns a site URL into a typed board or thread link that keeps the original URL.
 */
package jp.zalvavo

import jp.zalvavo.core.database.v2.SourceRoute
import jp.zalvavo.core.parser.ParserHtmlSupport

sealed interface BakusaiBodyLink {
    val sourceUrl: String

    data class Board(
        val boardId: String,
        override val sourceUrl: String
    ) : BakusaiBodyLink

    data class Thread(
        val threadId: String,
        val boardId: String?,
        override val sourceUrl: String
    ) : BakusaiBodyLink

    companion object {
        /** A link to a thread or a board of the site; null for any other link. */
        fun parse(url: String): BakusaiBodyLink? {
            // URLs without the base prefix return null before any ID extraction.
            if (!url.startsWith(SourceRoute.BAKUSAI_BASE_URL)) return null
            val boardId = ParserHtmlSupport.extractBoardId(url)
            // A thread ID wins over a board ID, so a URL carrying both yields a Thread with its
            // board attached.
            ParserHtmlSupport.extractThreadId(url)?.let { return Thread(it, boardId, url) }
            return boardId?.let { Board(it, url) }
        }
    }
}
