/*
 * Turns fetched search result pages into RemoteSearchPage values and checks that every URL it
 * follows stays on one https host and matches the request's target, scope, query and route. parse
 * checks the status and final URL, reads the hit count, maps each list row through parseHit, and
 * builds previous and next cursors with searchCursor. resolveResponseNumber runs later on a
 * fetched response page and returns a post number only when the page URL, the anchor route and
 * rrid all agree. Search parameters travel as name=value path segments rather than a query string,
 * and the top-level helpers decode them.
 */
package jp.zalvavo.core.parser

import java.net.URI
import java.net.URLDecoder
import jp.zalvavo.core.database.v2.SourceRoute
import jp.zalvavo.core.model.RemoteSearchHit
import jp.zalvavo.core.model.RemoteSearchPage
import jp.zalvavo.core.model.RemoteSearchRequest
import jp.zalvavo.core.model.ResponseSearchMatch
import jp.zalvavo.core.model.SearchPageCursor
import jp.zalvavo.core.model.SearchScope
import jp.zalvavo.core.model.SearchTarget
import jp.zalvavo.core.network.HtmlPage
import org.jsoup.Jsoup
import org.jsoup.nodes.Element

class RemoteSearchParser {
    /**
     * Any mismatch throws IllegalStateException with a user-facing message instead of returning a
     * partial page; expectedPage becomes the page number of the returned cursor.
     */
    fun parse(page: HtmlPage, request: RemoteSearchRequest, expectedPage: Int): RemoteSearchPage {
        check(page.statusCode == 200) { "検索に失敗しました（HTTP ${page.statusCode}）。時間をおいて再試行してください。" }
        val url = page.url.trustedSearchUrl() ?: error("検索結果のURLを確認できませんでした。")
        val path = URI(url).path
        // A result on "/sch_result/" skips the cursor check; any other path must decode to the
        // same search at expectedPage, so a page 3 response to a page 2 request fails here.
        if (path != "/sch_result/") {
            val cursor = searchCursor(url, request)
            check(cursor?.page == expectedPage) { "検索条件と異なるページが返されました。再試行してください。" }
        }
        val document = Jsoup.parse(page.body, url)
        val title = document.selectFirst(".resultsTitle")
            ?: error("検索結果を読み取れませんでした。アクセス拒否またはページ形式の変更の可能性があります。")
        // Prefers a title attribute containing HIT and falls back to the heading text.
        val count = title.selectFirst("[title*=HIT]")?.attr("title") ?: title.text()
        // A trailing 以上 marks the count as a lower bound. For "1,234件以上", totalCount is 1234 and
        // hitCountLabel keeps the whole match.
        val countMatch = Regex("""([0-9][0-9,]*)件(以上)?""").find(count)
            ?: error("検索件数を読み取れませんでした。")
        val totalCount = countMatch.groupValues[1]
            .replace(",", "")
            .toLongOrNull()
            ?: error("検索件数を読み取れませんでした。")
        val rawRows = document.select(".srcResultList > ul > li")
        // Rows rejected by parseHit and duplicates removed by resultId both end up in
        // skippedHitCount, which is rawRows.size minus hits.size.
        val hits = rawRows.mapNotNull { row ->
            parseHit(row, url, request)
        }.distinctBy { it.resultId }
        // A nonzero count with no usable hits, or a zero count with hits, is treated as an
        // unreadable page.
        check(totalCount == 0L || hits.isNotEmpty()) { "検索結果がありますが解析できませんでした。ページ形式を確認する必要があります。" }
        check(totalCount != 0L || hits.isEmpty()) { "検索結果と件数が一致しませんでした。" }
        // Links that fail searchCursor are dropped; previous and next are the first links whose
        // page is exactly one below or above expectedPage.
        val nextCursor = document.select(".paging a[href], .paging_nex_button a[href]")
            .mapNotNull { searchCursor(it.absUrl("href"), request) }
        val currentCursor = SearchPageCursor(expectedPage, url)
        return RemoteSearchPage(
            cursor = currentCursor,
            hits = hits,
            hitCountLabel = countMatch.value,
            previous = nextCursor.firstOrNull { it.page == expectedPage - 1 },
            next = nextCursor.firstOrNull { it.page == expectedPage + 1 },
            skippedHitCount = (rawRows.size - hits.size).coerceAtLeast(0),
        )
    }

    /**
     * Returns null for any row that lacks a link of the expected kind or whose route falls outside
     * the requested area and, unless the scope is Area, outside the requested board.
     */
    private fun parseHit(row: Element, baseUrl: String, request: RemoteSearchRequest): RemoteSearchHit? {
        val expectedPath = if (request.options.target == SearchTarget.Response) "thr_res_show" else "thr_res"
        val titleAnchor = row.select("h2.seottl_h2").firstOrNull {
            it.parent()?.attr("href").orEmpty().contains("/$expectedPath/")
        } ?: return null
        val href = titleAnchor.parent()?.attr("href") ?: return null
        val url = ParserHtmlSupport.normalizeUrl(baseUrl, href).trustedSearchUrl() ?: return null
        // The contains check above would also accept the segment deeper in the path, so the first
        // segment is compared exactly here.
        if (URI(url).path.substringAfter('/').substringBefore('/') != expectedPath) return null
        val route = safeSearchRoute(url)?.takeIf { hitRouteAllowed(it, request) } ?: return null
        // In response searches the title anchor holds the matched excerpt, so the thread title
        // comes from a breadcrumb link to the same route, with "スレッド <threadId>" as the fallback.
        val threadTitle = if (request.options.target == SearchTarget.Response) {
            row.select(".searchBread a[href*=/thr_res/]")
                .firstOrNull { anchor -> safeSearchRoute(anchor.absUrl("href")) == route }
                ?.text()
                .orEmpty()
                .trim()
                .ifBlank { "スレッド ${route.threadId}" }
        } else {
            titleAnchor.text().trim().ifBlank { return null }
        }
        val boardName = row.select(".boardName a[href], .searchBread a[href*=/thr_tl/]")
            .firstOrNull { anchor ->
                val anchorRoute = safeSearchRoute(anchor.absUrl("href")) ?: return@firstOrNull false
                // Board links carry no thread id, so copying the hit's threadId into the anchor
                // route limits the comparison to board-level fields.
                anchorRoute.copy(threadId = route.threadId) == route
            }
            ?.text()
            .orEmpty()
            .trim()
            .ifBlank { "板 ${route.boardId}" }
        val response = if (request.options.target == SearchTarget.Response) {
            val values = url.searchPathValues()
            // rid takes precedence over rrid; either must be 1 to 20 digits, or the row is
            // skipped.
            val rid = values["rid"] ?: values["rrid"] ?: return null
            if (!rid.matches(Regex("[0-9]{1,20}"))) return null
            val excerpt = titleAnchor.text().trim()
            ResponseSearchMatch(rid = rid, showUrl = url, snippet = excerpt)
        } else {
            null
        }
        // A leading label such as "更新時間：" is stripped, and text that ends up blank becomes null.
        val lastUpdateText = row.selectFirst(".resLastupdate, .updateTime, .thr-posted-ago, .time")
            ?.text()
            ?.replace(Regex("""^(最新レス投稿日時|レス投稿日時|更新時間)[：:]\s*"""), "")
            ?.trim()
            ?.takeIf { it.isNotBlank() }
        return RemoteSearchHit(
            route = route,
            threadTitle = threadTitle,
            boardName = boardName,
            postedAtRaw = lastUpdateText,
            totalResponses = ParserHtmlSupport.parseCount(row.selectFirst(".comment_count_area")?.text()),
            viewCount = ParserHtmlSupport.parseCount(row.selectFirst(".chart_count_area")?.text()),
            response = response,
        )
    }

    /**
     * sch, sch_range, the trimmed word, acode, bid and ctgid must equal the request's values, and
     * a missing or blank ctrid counts as "0". A missing key matches only a null request value.
     */
    fun searchCursor(url: String, request: RemoteSearchRequest): SearchPageCursor? {
        val trusted = url.trustedSearchUrl() ?: return null
        val uri = URI(trusted)
        val valid = uri.path.substringAfter('/').substringBefore('/') == request.options.target.endpoint &&
            trusted.searchPathValues().let { values ->
                values["sch"] == request.options.target.formValue &&
                    values["sch_range"] == request.options.scope.formValue &&
                    values["word"] == request.options.query.trim() &&
                    values["acode"] == request.route.acode &&
                    (values["ctrid"].orEmpty().ifBlank { "0" }) == request.route.ctrid &&
                    values["bid"] == request.route.boardId &&
                    values["ctgid"] == request.route.categoryId
            }
        if (!valid) return null
        // A segment "p=2" gives page 2; "p=0", a non-number or no p segment gives null.
        val page = trusted.searchPathValues()["p"]?.toIntOrNull()?.takeIf { it > 0 } ?: return null
        return SearchPageCursor(page, trusted)
    }

    /**
     * Returns null instead of throwing, so a page that fails any check simply yields no number.
     */
    fun resolveResponseNumber(page: HtmlPage, hit: RemoteSearchHit): Int? {
        val response = hit.response ?: return null
        if (page.statusCode != 200 || safeSearchRoute(page.url) != hit.route) return null
        if (URI(page.url).path.substringAfter('/').substringBefore('/') != "thr_res_show") return null
        val values = page.url.searchPathValues()
        if ((values["rid"] ?: values["rrid"]) != response.rid) return null

        val document = Jsoup.parse(page.body, page.url)
        val root = document.selectFirst("dl#thr_top") ?: return null
        if (root.selectFirst(".resbody, [itemprop=articlebody]") == null) return null
        val anchor = root.selectFirst("dt .thr_id a[href*=/thr_res/]") ?: return null
        if (safeSearchRoute(anchor.absUrl("href")) != hit.route) return null
        // Anchor text "#12" gives 12 and is accepted only when the href's rrid is also 12; numbers
        // outside 1..1000 are rejected.
        val number = Regex("""^#\s*([0-9]+)$""").matchEntire(anchor.text().trim())
            ?.groupValues
            ?.get(1)
            ?.toIntOrNull()
            ?.takeIf { it in 1..1_000 }
            ?: return null
        val rrid = anchor.absUrl("href").searchPathValues()["rrid"]?.toIntOrNull() ?: return null
        return number.takeIf { it == rrid }
    }

    /**
     * A hit needs thread, board and category ids, plus the same acode and ctrid as the request.
     */
    private fun hitRouteAllowed(route: SourceRoute, request: RemoteSearchRequest): Boolean =
        route.threadId != null && route.boardId != null && route.categoryId != null &&
            route.acode == request.route.acode &&
            route.ctrid == request.route.ctrid &&
            // Area-wide searches accept any board; other scopes must stay on the requested board.
            (request.options.scope == SearchScope.Area || route.boardId == request.route.boardId)
}

/**
 * Returns the URL only when it is an https bakusai.com URL without user info, a non-default port or a query.
 */
fun String.trustedSearchUrl(): String? = runCatching {
    val uri = URI(this)
    val trusted = uri.scheme.equals("https", true) &&
        uri.host.equals("bakusai.com", true) &&
        uri.userInfo == null &&
        (uri.port == -1 || uri.port == 443) &&
        uri.rawQuery == null
    // The input string itself is returned, and any parse exception from URI becomes null through
    // runCatching.
    this.takeIf { trusted }
}.getOrNull()

/**
 * Splits the raw path on '/' and keeps segments whose '=' is past the first character, decoding
 * the value as UTF-8, so "word=a%20b" maps word to "a b". For duplicate keys toMap keeps the last
 * one, and any decoding failure yields an empty map.
 */
fun String.searchPathValues(): Map<String, String> = runCatching {
    URI(this).rawPath.split('/').mapNotNull { segment ->
        val index = segment.indexOf('=')
        if (index < 1) return@mapNotNull null
        segment.substring(0, index) to
            URLDecoder.decode(segment.substring(index + 1), Charsets.UTF_8.name())
    }.toMap()
}.getOrDefault(emptyMap())

/**
 * Needs a trusted URL, and every id that SourceRoute.parse finds must be 1 to 20 digits. The early
 * return exits the whole function, and exceptions become null.
 */
fun safeSearchRoute(url: String): SourceRoute? = runCatching {
    val trusted = url.trustedSearchUrl() ?: return null
    SourceRoute.parse(trusted)?.takeIf { route ->
        listOfNotNull(route.acode, route.ctrid, route.categoryId, route.boardId, route.threadId).all { it.matches(Regex("[0-9]{1,20}")) }
    }
}.getOrNull()
