package jp.zalvavo.core.repository

import android.content.Context
import jp.zalvavo.core.database.v2.V2Database
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ThreadRepository(context: Context) {
    private val database = V2Database.getInstance(context)

    /**
     * Runs on Dispatchers.IO so callers can use it from the main thread; true once any thread is
     * stored for this route and page.
     */
    suspend fun hasThreadsForPage(boardRouteKey: Long, page: Int): Boolean = withContext(Dispatchers.IO) {
        database.threadDao().countThreadsByRoute(boardRouteKey, page) > 0
    }

    // A page with no recorded fetch, or one fetched 30 minutes or more ago, needs refreshing.
    suspend fun shouldRefreshThreadListPage(
        boardRouteKey: Long,
        page: Int,
        now: Long = System.currentTimeMillis(),
    ): Boolean = withContext(Dispatchers.IO) {
        val lastFetchedAt = database.threadDao().getThreadListLastFetchedAtByRoute(boardRouteKey, page)
        // 1_800_000 ms is 30 × 60 × 1000.
        if (lastFetchedAt == null) true else (now - lastFetchedAt) >= 1_800_000L
    }

    suspend fun ensureThreadFromUrl(
        threadId: String,
        boardId: String,
        title: String,
        sourceUrl: String,
    ): Long = withContext(Dispatchers.IO) {
        // The whole transaction runs on Dispatchers.IO, off the caller's thread.
        threadFromUrlTransaction(sourceUrl, threadId, boardId, this@ThreadRepository, title)
    }

}
