package jp.zalvavo.core.repository

import jp.zalvavo.core.database.BoardEntity
import jp.zalvavo.core.database.ThreadEntity
import jp.zalvavo.core.database.v2.NewsAggregateSource
import jp.zalvavo.core.database.v2.SourceRoute
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.debug.LegacyThreadIdentityProbe
import jp.zalvavo.core.debug.classifyDebugHtml
import jp.zalvavo.core.debug.debugSnippet
import jp.zalvavo.core.debug.extractDebugTitle
import jp.zalvavo.core.network.HtmlFetcher
import jp.zalvavo.core.parser.ThreadListExtractor
import jp.zalvavo.core.time.parseThreadUpdatedAtMillis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ThreadRepository(
    private val database: V2Database,
    private val fetcher: HtmlFetcher
) {
    private val threadListExtractor = ThreadListExtractor()
    private val debugEventSink: DebugEventSink = DebugEventSink.NoOp
    private val legacyThreadIdentityProbe: LegacyThreadIdentityProbe? = null

    // Fetches one listing page, keeps the threads that belong to the board, reports debug
    // events and builds the ThreadEntity list for the page.
    private suspend fun fetchThreadListEntities(
        board: BoardEntity,
        boardId: String,
        page: Int,
        now: Long,
        diagnostics: FavoriteRefreshPageDiagnostics? = null,
        boardMoveCandidates: MutableSet<String> = mutableSetOf()
    ): List<ThreadEntity> {
        val pageUrl = buildPageUrl(board.sourceUrl, page)
        val response = fetcher.fetch(pageUrl)
        diagnostics?.onResponse(response)
        // Non-2xx responses fail before the body is parsed.
        if (response.statusCode !in 200..299) {
            throw IllegalStateException("スレッド一覧の取得に失敗しました（HTTP ${response.statusCode}）")
        }
        val isNews = NewsAggregateSource.matches(board.sourceUrl)
        // The board URL must parse; otherwise this throws before any thread is stored.
        val boardRoute = requireNotNull(SourceRoute.parse(board.sourceUrl))
        val pageRoute = ThreadListAreaRedirect.responseContext(pageUrl, response, isNews)
        // True when the response landed in a different area than the board's own URL. Threads must
        // then match the page's category, and their URLs are rewritten further down.
        val allowAreaEscape = pageRoute != boardRoute
        val extracted = threadListExtractor.extract(response.url, response.body)
        val threads = extracted.filter { thread ->
            val route = SourceRoute.parse(thread.sourceUrl)
            // A thread is kept only if its URL parses and its own ids agree with the URL. It must
            // also share the page's acode and ctrid, so links into other areas are dropped.
            route != null && route.threadId == thread.threadId &&
                route.boardId == thread.boardId &&
                route.acode == pageRoute.acode && route.ctrid == pageRoute.ctrid &&
                (!allowAreaEscape || route.categoryId == pageRoute.categoryId) &&
                if (isNews) {
                    // News listings only accept numeric board ids in category 137
                    route.categoryId == "137" &&
                        route.boardId?.let { id -> id.isNotEmpty() && id.all { it in '0'..'9' } } == true
                } else {
                    // Non-news boards keep only threads whose URL names this exact board.
                    route.boardId == boardId
                }
        }
        // A page whose links all fail the route checks raises an error instead of returning an
        // empty list, so callers never mistake it for an empty board. A page with nothing
        // extracted still returns an empty list.
        if (extracted.isNotEmpty() && threads.isEmpty()) {
            throw IllegalStateException("一覧の板情報を確認できませんでした。もう一度更新してください。")
        }
        diagnostics?.onExtracted(threads.size)
        if (debugEventSink.isEnabled) {
            val threadIds = threads.map { it.threadId }
            val updatedAtValues = threads.mapNotNull {
                parseThreadUpdatedAtMillis(it.lastUpdatedAtRaw)
            }
            val distinctThreadIds = threadIds.distinct()
            debugEventSink.record(
                "favorite_refresh_page",
                mapOf(
                    "boardId" to boardId,
                    "boardName" to board.name,
                    "page" to page,
                    "url" to response.url,
                    "status" to response.statusCode,
                    "bodyClass" to classifyDebugHtml(response.body),
                    "title" to extractDebugTitle(response.body),
                    "threadCount" to threads.size,
                    "distinctThreadCount" to distinctThreadIds.size,
                    "duplicateThreadCount" to (threadIds.size - distinctThreadIds.size),
                    "firstThreadIds" to threadIds.take(5).joinToString(","),
                    "lastThreadIds" to threadIds.takeLast(5).joinToString(","),
                    "firstUpdatedAtRaw" to threads.firstOrNull()?.lastUpdatedAtRaw,
                    "lastUpdatedAtRaw" to threads.lastOrNull()?.lastUpdatedAtRaw,
                    "newestUpdatedAtOnPage" to updatedAtValues.maxOrNull(),
                    "oldestUpdatedAtOnPage" to updatedAtValues.minOrNull(),
                    "bodyLength" to response.body.length,
                    "snippet" to if (threads.isEmpty()) debugSnippet(response.body) else null
                )
            )
        }
        return threads.map { thread ->
            val existingThread = database.threadDao().getThread(thread.threadId)
            // A stored thread now listed under another board is handed back to the caller through
            // boardMoveCandidates.
            if (existingThread != null && existingThread.boardId != thread.boardId) {
                boardMoveCandidates += thread.threadId
            }
            if (existingThread != null && existingThread.boardId != thread.boardId) {
                if (debugEventSink.isEnabled) {
                    // The probe runs on the IO dispatcher. Without a probe, the event still
                    // records "probe_unavailable" so the collision is logged.
                    val probeFields = withContext(Dispatchers.IO) {
                        legacyThreadIdentityProbe?.inspect(thread.threadId)
                            ?: mapOf("legacyStatus" to "probe_unavailable")
                    }
                    debugEventSink.record(
                        "thread_source_id_collision",
                        mapOf(
                            "threadId" to thread.threadId,
                            "listBoardId" to boardId,
                            "page" to page,
                            "requestedUrl" to pageUrl,
                            "responseUrl" to response.url,
                            "incomingBoardId" to thread.boardId,
                            "incomingThreadUrl" to thread.sourceUrl,
                            "v2BoardId" to existingThread.boardId,
                            "v2ThreadUrl" to existingThread.sourceUrl
                        ) + probeFields
                    )
                }
            }
            // Favorite state, series links, createdAtRaw and storageTier come from the stored row,
            // so a list refresh does not reset them. A new thread starts as "active" and not
            // favorite.
            ThreadEntity(
                threadId = thread.threadId,
                boardId = requireNotNull(thread.boardId),
                title = thread.title,
                    sourceUrl = if (!allowAreaEscape) {
                        thread.sourceUrl
                    } else {
                        // The filter already dropped unparseable URLs. The stored URL gets the
                        // board's acode and ctrid, so the thread keeps pointing at the board's
                        // area.
                        val route = requireNotNull(SourceRoute.parse(thread.sourceUrl))
                        route.copy(
                            acode = boardRoute.acode,
                            ctrid = boardRoute.ctrid
                        ).threadReadUrl()
                    },
                    listPage = page,
                    listOrder = thread.threadListOrder,
                createdAtRaw = existingThread?.createdAtRaw,
                lastUpdatedAtRaw = thread.lastUpdatedAtRaw,
                    totalResponses = thread.totalResponses,
                    pageViewCount = thread.viewCount,
                lastSeenAt = now,
                lastUpdatedAt = parseThreadUpdatedAtMillis(thread.lastUpdatedAtRaw) ?: existingThread?.lastUpdatedAt,
                previousThreadId = existingThread?.previousThreadId,
                previousThreadTitle = existingThread?.previousThreadTitle,
                previousThreadUrl = existingThread?.previousThreadUrl,
                nextThreadId = existingThread?.nextThreadId,
                nextThreadTitle = existingThread?.nextThreadTitle,
                nextThreadUrl = existingThread?.nextThreadUrl,
                seriesKey = existingThread?.seriesKey,
                isFavorite = existingThread?.isFavorite ?: false,
                favoriteAddedAt = existingThread?.favoriteAddedAt,
                storageTier = existingThread?.storageTier ?: "active"
            )
        }
    }

    private companion object
}
