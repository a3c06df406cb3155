package jp.zalvavo.core.repository

import jp.zalvavo.core.database.FavoriteThreadStateEntity
import jp.zalvavo.core.database.ThreadRow
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.parser.ParserHtmlSupport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup

class ThreadRepository(
    private val database: V2Database,
) {

    private fun extractThreadTitleFromDocument(document: org.jsoup.nodes.Document): String? {
        return listOf(
            document.selectFirst("meta[property=og:title]")?.attr("content"),
            document.selectFirst("h1")?.text(),
            document.selectFirst("#thr_top h1, dl.thr_top h1, .restitle_sticky h1")?.text(),
            document.title().substringBefore(" - ").substringBefore("｜").trim(),
        )
            .filterNotNull()
            .map { it.trim().replace(Regex("\\s+"), " ") }
            .firstOrNull { it.isNotBlank() }
    }

    private fun String.isThreadTitlePlaceholder(): Boolean {
        return isBlank() ||
            this == "スレッド" ||
            this == "前スレ" ||
            this == "次スレ"
    }

    suspend fun markThreadRead(threadId: String, lastReadResponseNo: Int): Unit = withContext(Dispatchers.IO) {
        val database = database
        val current = database.favoriteDao().getThreadState(threadId)
        // The known count never drops below what was stored earlier, so reading an older position
        // keeps the newer responses counted as unread.
        val latestSeen = maxOf(current?.lastKnownResponseNo ?: 0, lastReadResponseNo)
        database.favoriteDao().upsertThreadState(
            FavoriteThreadStateEntity(
                threadId = threadId,
                lastReadResponseNo = lastReadResponseNo,
                lastKnownResponseNo = latestSeen,
                hasUnreadUpdate = latestSeen > lastReadResponseNo,
                unreadCount = (latestSeen - lastReadResponseNo).coerceAtLeast(0),
                lastReadAt = System.currentTimeMillis(),
            ),
        )
    }

    suspend fun toggleThreadFavorite(threadId: String, threadRouteKey: Long? = null): ToggleFavoriteResult = withContext(Dispatchers.IO) {
        val database = database
        // An unknown thread writes nothing and reports Removed.
        val current = database.threadDao().getThread(threadId) ?: return@withContext ToggleFavoriteResult.Removed
        val nextFavorite = !current.isFavorite
        try {
            database.threadDao().updateThreadFavoriteState(
                threadId = threadId,
                isFavorite = nextFavorite,
                favoritedAt = if (nextFavorite) System.currentTimeMillis() else null,
                favoriteThreadRouteKey = threadRouteKey,
            )
        } catch (error: IllegalStateException) {
            // Only the group-limit error raised while adding becomes LimitReached. Any other
            // failure is rethrown.
            if (nextFavorite && error.message == "お気に入りグループの上限に達しています") {
                return@withContext ToggleFavoriteResult.LimitReached
            }
            throw error
        }
        if (nextFavorite) ToggleFavoriteResult.Added else ToggleFavoriteResult.Removed
    }

    private fun buildPageUrl(boardUrl: String, page: Int): String {
        val normalized = boardUrl.removeSuffix("/")
        return when {
            // Replaces an existing page number. ".../p=2/tp=1" with page 3 becomes
            // ".../p=3/tp=1/".
            normalized.contains("/p=") && normalized.contains("/tp=") -> normalized.replace(Regex("/p=\\d+/tp="), "/p=$page/tp=") + "/"
            normalized.contains("/tp=") -> if (page <= 1) normalized.ensureTrailingSlash() else normalized.replace("/tp=", "/p=$page/tp=") + "/"
            page <= 1 -> normalized.ensureTrailingSlash()
            else -> "$normalized/p=$page/tp=1/"
        }
    }

    /**
     * Unlike board URLs, a URL without tp= gets an explicit p= segment even for page 1.
     */
    internal fun buildThreadPageUrl(threadUrl: String, page: Int): String {
        val normalized = threadUrl.removeSuffix("/")
        return when {
            normalized.contains("/p=") && normalized.contains("/tp=") ->
                normalized.replace(Regex("/p=\\d+/tp="), "/p=$page/tp=") + "/"
            normalized.contains("/tp=") ->
                if (page <= 1) normalized.ensureTrailingSlash() else normalized.replace("/tp=", "/p=$page/tp=") + "/"
            else -> "$normalized/p=$page/tp=1/"
        }
    }

    // Responses are paged 50 per page.
    private fun latestLogicalPageToHeadPage(knownTotal: Int, latestPage: Int): Int {
        // Rounds up to whole pages of 50, then counts back from the newest page, so latest page 1
        // is the head page with the highest number. With 120 responses there are 3 pages, so
        // latest page 1 maps to 3 and latest page 2 maps to 2. A total of 0 still gives 1 page.
        val totalPages = ((knownTotal - 1) / 50) + 1
        return (totalPages - (latestPage - 1)).coerceAtLeast(1)
    }

    internal fun headPageStartResponse(page: Int): Int {
        // Page 3 starts at response 101. Pages below 1 are treated as page 1.
        return ((page.coerceAtLeast(1) - 1) * 50) + 1
    }

    internal fun headPageEndResponse(knownTotal: Int, page: Int): Int {
        // The end is capped at the known total, so page 3 of 120 ends at 120, not 150. A total of
        // 0 or less still yields 1.
        return (page.coerceAtLeast(1) * 50).coerceAtMost(knownTotal.coerceAtLeast(1))
    }

    private fun String.ensureTrailingSlash(): String {
        return if (endsWith("/")) this else "$this/"
    }

    internal fun String.isThreadAccessBlocked(): Boolean {
        return this == "thr_res_669" || this == "access_error"
    }

    private fun String.alternateThreadReadUrl(): String? {
        val url = this
        if (!url.contains("/thr_res/") || !url.contains("/tp=")) return null
        // Flips the rw=1 segment on or off. Returns null for URLs without both /thr_res/ and /tp=.
        val candidate = if (url.contains("/rw=1/")) {
            url.replace("/rw=1/", "/")
        } else {
            url.removeSuffix("/") + "/rw=1/"
        }.takeUnless { it == url }
        return candidate
    }

    /**
     * Returns the end of the unbroken run starting at 1. [1,2,3,5] gives 3, and an empty list or
     * one without 1 gives 0. A duplicate value also ends the run.
     */
    private fun List<Int>.contiguousHeadLast(): Int {
        var expected = 1
        sorted().forEach { value ->
            if (value != expected) return expected - 1
            expected += 1
        }
        return expected - 1
    }

    /**
     * Returns the start of the unbroken run ending at the maximum. [2,4,5,6] gives 4, and an empty
     * list gives 0.
     */
    private fun List<Int>.contiguousTailFirst(): Int {
        val sorted = sorted()
        val max = sorted.lastOrNull() ?: return 0
        var expected = max
        sorted.asReversed().forEach { value ->
            if (value != expected) return expected + 1
            expected -= 1
        }
        return expected + 1
    }

    internal fun List<Int>.hasLoadedResponseRange(start: Int, end: Int): Boolean {
        // An empty range (end before start) counts as already loaded.
        if (end < start) return true
        val loaded = toSet()
        for (responseNo in start..end) {
            if (responseNo !in loaded) return false
        }
        return true
    }

    internal fun parseSearchResultRows(url: String, boardId: String, html: String): List<ThreadRow> {
        val document = Jsoup.parse(html, url)
        // displayOrder comes from the position before rows are dropped, so gaps can appear.
        // distinctBy keeps the first row for each threadId.
        return document.select("a[href*=thr_res][href*=tid=] > h2.seottl_h2")
            .mapIndexedNotNull { index, titleNode ->
                val anchor = titleNode.parent() ?: return@mapIndexedNotNull null
                val href = ParserHtmlSupport.normalizeUrl(url, anchor.attr("href"))
                val threadId = ParserHtmlSupport.extractThreadId(href) ?: return@mapIndexedNotNull null
                val card = anchor.parent()
                val replyCount = ParserHtmlSupport.parseCount(card?.selectFirst(".comment_count_area")?.text())
                val speed = ParserHtmlSupport.parseCount(card?.selectFirst(".chart_count_area")?.text())
                // Prefers the posted time and falls back to the update time with its label
                // stripped.
                val createdAtRaw = card?.selectFirst(".thr-posted-ago, .time")?.text()?.trim()
                    ?: card?.selectFirst(".updateTime")?.text()?.toSearchUpdatedAtRaw()
                ThreadRow(
                    threadId = threadId,
                    boardId = boardId,
                    title = titleNode.text().trim(),
                    canonicalUrl = ParserHtmlSupport.normalizeThreadUrl(href),
                    cartitle = null,
                    displayOrder = index,
                    replyCount = replyCount,
                    speed = speed,
                    createdAtRaw = createdAtRaw,
                    null,
                    false,
                )
            }
            .distinctBy { it.threadId }
    }

    private fun String.toSearchUpdatedAtRaw(): String? {
        return this
            .trim()
            .removePrefix("更新時間：")
            .removePrefix("更新時間:")
            .trim()
            .takeIf { it.isNotBlank() }
    }
}
