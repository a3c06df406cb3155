package jp.zalvavo.core.repository

import androidx.room.withTransaction
import jp.zalvavo.core.database.ThreadEntity
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.time.parseThreadUpdatedAtMillis
import kotlin.coroutines.cancellation.CancellationException

/**
 * ネットワーク取得と Room 永続化を束ねる repository。
 */
class ThreadRepository(
    private val database: V2Database,
    private val debugEventSink: DebugEventSink,
    private val boardRelocation: ThreadBoardRelocation
) {
    /**
     * Returns the number of distinct threads saved, or 0 when the route is unknown.
     */
    private suspend fun refreshFavoriteBoard(boardRouteKey: Long, now: Long): Int {
        val row = database.catalogDao().getRuntimeBoardRoute(boardRouteKey)
        if (row == null) {
            debugEventSink.record(
                "favorite_refresh_board_missing",
                mapOf("boardRouteKey" to boardRouteKey)
            )
            return 0
        }
        val boardId = row.boardId
        val board = row.toLegacyBoardEntity()
        val threshold = board.lastFavoriteRefreshedAt
        // A board that has never been refreshed only looks at the first few pages.
        val pageLimit = if (threshold == null) 4 else 10
        val allThreads = mutableListOf<ThreadEntity>()
        val boardMoveCandidates = LinkedHashSet<String>()
        debugEventSink.record(
            "favorite_refresh_board_start",
            mapOf(
                "boardId" to boardId,
                "boardName" to board.name,
                "threshold" to threshold,
                "pageLimit" to pageLimit,
                "sourceUrl" to board.sourceUrl
            )
        )
        // This stays null until some thread's update time parses.
        var newestObservedUpdatedAt: Long? = null
        try {
            for (page in 1..pageLimit) {
                val diagnostics = FavoriteRefreshPageDiagnostics(page, buildPageUrl(board.sourceUrl, page))
                val pageThreads = try {
                    fetchThreadListEntities(board, boardId, page, now, diagnostics, boardMoveCandidates)
                } catch (e: CancellationException) {
                    // Cancellation passes through unwrapped so the coroutine still sees a
                    // CancellationException.
                    throw e
                } catch (e: Exception) {
                    // Any other error is rethrown with this page's number and URL attached.
                    throw diagnostics.failure(e)
                }
                if (pageThreads.isEmpty()) {
                    debugEventSink.record(
                        "favorite_refresh_board_stop_empty_page",
                        mapOf(
                            "boardId" to boardId,
                            "boardName" to board.name,
                            "page" to page
                        )
                    )
                    break
                }
                // A page is kept even when it triggers the threshold stop below, so the stopping
                // page is still saved.
                allThreads.addAll(pageThreads)
                val pageUpdatedAts = pageThreads.mapNotNull { parseThreadUpdatedAtMillis(it.lastUpdatedAtRaw) }
                val pageThreadIds = pageThreads.map { it.threadId }
                val cumulativeThreadIds = allThreads.map { it.threadId }
                // The distinct counts rescan every thread fetched so far on each page, so they are
                // built only when the sink is enabled.
                if (debugEventSink.isEnabled) {
                    debugEventSink.record(
                        "favorite_refresh_page_detail",
                        mapOf(
                            "boardId" to boardId,
                            "boardName" to board.name,
                            "page" to page,
                            "threadCount" to pageThreads.size,
                            "pageDistinctThreads" to pageThreadIds.distinct().size,
                            "pageDuplicateThreads" to pageThreadIds.size - pageThreadIds.distinct().size,
                            "cumulativeThreads" to allThreads.size,
                            "cumulativeDistinctThreads" to cumulativeThreadIds.distinct().size,
                            "cumulativeDuplicateThreads" to cumulativeThreadIds.size - cumulativeThreadIds.distinct().size,
                            "firstThreadIds" to pageThreadIds.take(5).joinToString(","),
                            "lastThreadIds" to pageThreadIds.takeLast(5).joinToString(","),
                            "firstUpdatedAtRaw" to pageThreads.firstOrNull()?.lastUpdatedAtRaw,
                            "lastUpdatedAtRaw" to pageThreads.lastOrNull()?.lastUpdatedAtRaw,
                            "newestUpdatedAtOnPage" to pageUpdatedAts.maxOrNull(),
                            "oldestUpdatedAtOnPage" to pageUpdatedAts.minOrNull(),
                            "threshold" to threshold
                        )
                    )
                }
                // Long.MIN_VALUE stands for "no value" on either side.
                newestObservedUpdatedAt = maxOf(
                    newestObservedUpdatedAt ?: Long.MIN_VALUE,
                    pageUpdatedAts.maxOrNull() ?: Long.MIN_VALUE
                ).takeUnless { it == Long.MIN_VALUE }
                val oldestUpdatedAtOnPage = pageUpdatedAts.minOrNull()
                // Pages older than the last refresh hold nothing new.
                if (threshold != null && oldestUpdatedAtOnPage != null && oldestUpdatedAtOnPage <= threshold) {
                    debugEventSink.record(
                        "favorite_refresh_board_stop_threshold",
                        mapOf(
                            "boardId" to boardId,
                            "boardName" to board.name,
                            "page" to page,
                            "threshold" to threshold,
                            "oldestUpdatedAtOnPage" to oldestUpdatedAtOnPage
                        )
                    )
                    break
                }
            }
            // A thread can appear on more than one page, so only the first copy is kept; the list
            // is then ordered by threadId.
            val distinctThreads = allThreads.distinctBy { it.threadId }.sortedBy { it.threadId }
            // If no timestamp on any fetched page could be parsed, the refresh time is stored
            // instead. Example: pages whose newest parsed times are 500 and 800 store 800, and the
            // next run stops at the first page whose oldest time is 800 or less.
            val storedThreshold = newestObservedUpdatedAt ?: now
            // Moves are prepared outside the transaction, and only for threads flagged as
            // candidates while the pages were fetched.
            val boardMoves = boardRelocation.prepare(
                distinctThreads.filter { boardMoveCandidates.contains(it.threadId) }
            )
            // Moves, the thread list and the refresh mark commit together, so the mark never
            // advances past threads that were not saved; if any write throws, Room rolls all three
            // back.
            database.withTransaction {
                boardRelocation.apply(boardMoves)
                saveThreadListEntities(boardRouteKey, distinctThreads)
                database.catalogDao().updateBoardFavoriteRefreshedAt(boardId, storedThreshold)
            }
            debugEventSink.record(
                "favorite_refresh_board_done",
                mapOf(
                    "boardId" to boardId,
                    "boardName" to board.name,
                    "fetchedThreads" to allThreads.size,
                    "distinctThreads" to distinctThreads.size,
                    "duplicateThreads" to allThreads.size - distinctThreads.size,
                    "firstThreadIds" to allThreads.map { it.threadId }.take(10).joinToString(","),
                    "lastThreadIds" to allThreads.map { it.threadId }.takeLast(10).joinToString(","),
                    "storedThreshold" to storedThreshold,
                    "newestObservedUpdatedAt" to newestObservedUpdatedAt
                )
            )
            return distinctThreads.size
        } catch (e: CancellationException) {
            debugEventSink.record(
                "favorite_refresh_board_cancelled",
                mapOf(
                    "boardId" to boardId,
                    "boardName" to board.name,
                    "fetchedThreadsBeforeCancel" to allThreads.size,
                    "exception" to e.javaClass.name,
                    "message" to e.message
                )
            )
            throw e
        } catch (e: Throwable) {
            debugEventSink.record(
                "favorite_refresh_board_failed",
                mapOf(
                    "boardId" to boardId,
                    "boardName" to board.name,
                    "fetchedThreadsBeforeFailure" to allThreads.size,
                    "exception" to e.javaClass.name,
                    "message" to e.message
                )
            )
            throw e
        }
    }
}
