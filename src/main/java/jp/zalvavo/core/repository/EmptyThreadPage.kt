/*
 * Confirms that a fetched thread page is the empty first page of the requested thread. isConfirmed
 * checks the status and compares the expected, final and canonical URLs as routes from
 * threadRoute. It then inspects the response counter and list. A caller can pass an already parsed
 * document to skip reparsing.
 */
package jp.zalvavo.core.repository

import java.net.URI
import jp.zalvavo.core.database.v2.SourceRoute
import jp.zalvavo.core.network.HtmlPage
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

internal object EmptyThreadPage {
    /**
     * Confirms a zero-response first canonical page.
     */
    fun isConfirmed(expectedUrl: String, page: HtmlPage, pageNo: Int, parsedDocument: Document? = null): Boolean {
        if (pageNo != 1 || page.statusCode != 200) return false
        val expected = threadRoute(expectedUrl) ?: return false
        val actual = threadRoute(page.url) ?: return false
        // The final URL must keep the requested thread, board, category and ctrid.
        if (
            expected.threadId != actual.threadId ||
            expected.boardId != actual.boardId ||
            expected.categoryId != actual.categoryId ||
            expected.ctrid != actual.ctrid
        ) return false

        val requestedPage = Regex("")
            .find(page.url)?.groupValues?.get(1) ?: "1"
        if (requestedPage != "1") return false

        val document = parsedDocument ?: Jsoup.parse(page.body, page.url)
        // Zero or several canonical links, or a blank href, give null, which never equals the
        // actual route.
        val canonical = document.select("link[rel=canonical]").singleOrNull()
            ?.takeIf { it.attr("href").isNotBlank() }?.absUrl("href")?.let(::threadRoute)
        if (canonical != actual) return false

        // The counter must read exactly 0 after trimming, and there must be a single #res_list
        // holding no .res_list_article entries.
        val responseCount = document.select(".res-count").singleOrNull()?.text()?.trim()
        if (responseCount != "0") return false
        val responseList = document.select("#res_list").singleOrNull() ?: return false
        return responseList.select(".res_list_article").isEmpty()
    }

    /**
     * Query and fragment are refused, segment names must be distinct and allowed, and exceptions
     * become null.
     */
    private fun threadRoute(url: String): SourceRoute? = runCatching {
        val uri = URI(url)
        if (
            uri.scheme != "https" ||
            uri.host != "bakusai.com" ||
            uri.userInfo != null ||
            uri.port !in listOf(-1, 443) ||
            uri.query != null ||
            uri.fragment != null ||
            !uri.path.startsWith("")
        ) return@runCatching null

        val segments = uri.path.removePrefix("").removeSuffix("/")
            .split(*charArrayOf())
        val names = segments.map { it.substringBefore('=') }
        if (names.size != names.distinct().size) return@runCatching null
        segments.forEach { segment ->
            if (
                segment.substringBefore('=') !in setOf("", "", "", "", "", "", "", "", "")
            ) return@runCatching null
            // Each segment's value after '=' must be one or more ASCII digits.
            if (!Regex("""[0-9]+""").matches(segment.substringAfter('=', ""))) return@runCatching null
        }
        SourceRoute.parse(url)?.takeIf { route ->
            route.threadId != null && route.boardId != null && route.categoryId != null
        }
    }.getOrNull()
}
