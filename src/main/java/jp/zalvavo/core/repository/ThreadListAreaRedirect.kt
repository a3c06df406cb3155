/*
 * Resolves which board-listing route a fetched thread-list page belongs to. The page is accepted
 * as-is when its URL parses to the requested route. Otherwise it is accepted only as a strict
 * same-board, cross-area redirect that its canonical link confirms. boardRoute does the strict URL
 * parsing, and every rejected case ends in an IllegalStateException.
 */
package jp.zalvavo.core.repository

import java.net.URI
import jp.zalvavo.core.database.v2.SourceRoute
import jp.zalvavo.core.network.HtmlPage
import org.jsoup.Jsoup

internal object ThreadListAreaRedirect {
    // Accepts a redirect only when it moves the same board listing to another domestic area.
    fun responseContext(
        requestedUrl: String,
        page: HtmlPage,
        isAggregate: Boolean,
    ): SourceRoute {
        // An unparsable requested URL is a caller error and throws here, before any redirect
        // check.
        val requested = requireNotNull(SourceRoute.parse(requestedUrl))
        // runCatching turns an unparsable response URL into a mismatch, so it falls through to the
        // redirect checks.
        if (runCatching { SourceRoute.parse(page.url) }.getOrNull() == requested) return requested

        val requestedBoard = boardRoute(requestedUrl)
        val redirectedBoard = boardRoute(page.url)
        val accepted = !isAggregate &&
            page.statusCode == 200 &&
            requestedBoard != null &&
            redirectedBoard != null &&
            requestedBoard == requested &&
            boardRoute(page.requestedUrl) == requestedBoard &&
            requestedBoard.isDomestic &&
            redirectedBoard.isDomestic &&
            requestedBoard.acode != redirectedBoard.acode &&
            requestedBoard.boardId == redirectedBoard.boardId &&
            requestedBoard.categoryId == redirectedBoard.categoryId &&
            pageNumber(requestedUrl) == pageNumber(page.url)
        // The page's single canonical link must point at the redirected board.
        val terminalCanonical = Jsoup.parse(page.body, page.url)
            .select("link[rel=canonical]")
            .singleOrNull()
            ?.takeIf { it.attr("href").isNotBlank() }
            ?.absUrl("href")
            ?.let(::boardRoute)
        // Zero or several canonical links give a null terminalCanonical, which fails this check
        // whenever the redirect was otherwise accepted.
        if (!accepted || terminalCanonical != redirectedBoard) {
            throw IllegalStateException(
                "一覧の転送先を確認できませんでした。もう一度更新してください。",
            )
        }
        // This never throws, since accepted already implies redirectedBoard is non-null.
        return requireNotNull(redirectedBoard)
    }

    // Parses a strict board listing URL; any unexpected part yields null.
    private fun boardRoute(value: String): SourceRoute? = runCatching {
        val uri = URI(value)
        if (uri.scheme != "https" || uri.host != "bakusai.com" || uri.userInfo != null ||
            uri.port !in listOf(-1, 443) || uri.query != null || uri.fragment != null ||
            !uri.path.startsWith("/thr_tl/")
        ) return null
        val segments = uri.path.removePrefix("/thr_tl/").removeSuffix("/").split('/')
        // Repeated keys such as "bid=1/bid=2" are rejected.
        if (segments.map { it.substringBefore('=') }.size !=
            segments.map { it.substringBefore('=') }.distinct().size
        ) return null
        segments.forEach { segment ->
            val raw = segment.substringAfter('=', "")
            // A segment without '=' has an empty value, and a value like "-1" has a non-digit, so
            // both return null.
            if (segment.substringBefore('=') !in setOf("acode", "ctrid", "ctgid", "bid", "p", "tp") ||
                raw.isEmpty() || raw.any { it !in '0'..'9' }
            ) return null
        }
        SourceRoute.parse(value)?.takeIf {
            it.categoryId != null && it.boardId != null && it.threadId == null
        }
    }.getOrNull()

    private fun pageNumber(value: String): String =
        Regex("/p=([0-9]+)(?:/|$)").find(value)?.groupValues?.get(1) ?: "1"
}
