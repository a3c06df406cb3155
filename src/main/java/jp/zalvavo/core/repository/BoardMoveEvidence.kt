/*
 * Decides whether a fetched page shows that a thread moved to another board. route admits only
 * strict HTTPS URLs whose five route ids are digit strings. destination passes the old URL, the
 * final page URL and the single canonical link through route, then compares them. Bad input gives
 * null, not an exception.
 */
package jp.zalvavo.core.repository

import java.net.URI
import jp.zalvavo.core.database.v2.SourceRoute
import jp.zalvavo.core.network.HtmlPage
import org.jsoup.Jsoup

internal object BoardMoveEvidence {
    /**
     * URI or parse exceptions become null. Repeated key names among segments holding '=' also
     * reject the URL.
     */
    fun route(url: String): SourceRoute? = runCatching {
        val uri = URI(url)
        if (
            uri.scheme != "https" ||
            uri.host != "bakusai.com" ||
            uri.userInfo != null ||
            uri.port !in listOf(-1, 443) ||
            !uri.path.startsWith("") ||
            uri.path.split(*charArrayOf()).filter { it.contains('=') }.map { it.substringBefore('=') }
                .let { it.size != it.distinct().size }
        ) {
            return@runCatching null
        }
        SourceRoute.parse(url)?.takeIf {
            listOf(it.acode, it.ctrid, it.categoryId, it.boardId, it.threadId).all { value ->
                value?.isNotEmpty() == true && value.all { char -> char in '0'..'9' }
            }
        }
    }.getOrNull()

    fun destination(
        oldUrl: String,
        page: HtmlPage,
        expected: SourceRoute? = null,
        canonicalThreadId: String? = null,
    ): SourceRoute? {
        val previous = route(oldUrl) ?: return null
        if (page.statusCode != 200) return null
        val current = route(page.url) ?: return null
        val canonical = Jsoup.parse(page.body, page.url).select("link[rel=canonical]").singleOrNull()
            ?.absUrl("href")?.let(::route) ?: return null
        // Example: the old URL is on board 10, thread 5. A final URL and canonical link on board
        // 12, thread 5, with the same acode and ctrid, is returned, while board 10 gives null.
        return current.takeIf {
            it == canonical &&
                it.threadId == (canonicalThreadId ?: previous.threadId) &&
                it.boardId != previous.boardId &&
                it.acode == previous.acode &&
                it.ctrid == previous.ctrid &&
                (expected == null || it == expected)
        }
    }
}
