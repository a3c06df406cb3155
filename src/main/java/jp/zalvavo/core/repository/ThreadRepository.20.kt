package jp.zalvavo.core.repository

import jp.zalvavo.core.database.ThreadEntity
import jp.zalvavo.core.database.v2.NewsAggregateSource
import jp.zalvavo.core.database.v2.SourceRoute
import jp.zalvavo.core.database.v2.V2Database

class ThreadRepository(
    private val database: V2Database,
) {
    private suspend fun saveThreadListEntities(
        listBoardRouteKey: Long,
        threads: List<ThreadEntity>,
    ) {
        // Every write below belongs to the caller's transaction, so a thread that fails its checks
        // aborts the whole list. Without a transaction this throws IllegalStateException.
        check(database.inTransaction())
        val listRoute = requireNotNull(database.catalogDao().getRuntimeBoardRoute(listBoardRouteKey))
        if (NewsAggregateSource.matches(listRoute.sourceUrl).not()) {
            database.threadDao().upsertThreads(threads)
            return
        }
        // News aggregate lists keep each thread under its own source board and link it back to the list.
        val targetBoardKeys = linkedMapOf<SourceRoute, Long>()
        for (thread in threads) {
            // An unparseable source URL throws.
            val sourceRoute = requireNotNull(SourceRoute.parse(thread.sourceUrl))
            val boardRoute = sourceRoute.copy(threadId = null)
            val targetBoardKey =
                targetBoardKeys.getOrPut(boardRoute) {
                    database.catalogDao().ensureSearchBoardRoute(
                        route = sourceRoute,
                        siteName = "ニュース",
                        timestamp = thread.lastFetchedAt ?: 0L,
                    )
                }
            database.threadDao().upsertThreads(listOf(thread), runtimeTwinGuard = true)
            // The route key is read after the upsert, so it must exist here.
            val targetThreadRouteKey =
                requireNotNull(
                    database.threadDao().getThreadRouteKey(
                        threadId = thread.threadId,
                        boardRouteKey = targetBoardKey,
                    ),
                )
            database.threadDao().saveCrossBoardListEntry(
                listBoardRouteKey = listBoardRouteKey,
                threadId = thread.threadId,
                targetThreadRouteKey = targetThreadRouteKey,
                landingPage = requireNotNull(thread.threadListPage),
                landingPositionInPage = thread.threadListOrder,
                observedAt = thread.lastFetchedAt ?: 0L,
            )
        }
    }

    private companion object
}
