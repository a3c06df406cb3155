/*
 * Runs a thread search against a board route's source URL and upserts the parsed results, keeping
 * fields that belong to local state. It returns the rows tagged with favorite state and route
 * keys. A blank query, or a route key with no stored route, returns an empty list before any
 * fetch.
 */
package jp.zalvavo.core.repository

import jp.zalvavo.core.database.ThreadEntity
import jp.zalvavo.core.database.ThreadRow
import jp.zalvavo.core.time.parseThreadUpdatedAtMillis

internal suspend fun ThreadRepository.searchThreadsBody(
    query: String,
    boardRouteKey: Long,
    page: Int,
): List<ThreadRow> {
    if (query.isBlank()) return emptyList()
    val row = database.catalogDao().getRuntimeBoardRoute(boardRouteKey)
        ?: return emptyList()
    // The page number goes into the URL, so each result page is its own fetch.
    val searchUrl = buildThreadSearchUrl(
        row.sourceUrl,
        query,
        page,
    )
    val response = fetcher.fetch(searchUrl)
    val results = parseSearchResultRows(
        searchUrl,
        row.boardId,
        response.body,
    )
    // One timestamp is shared by every row, so a whole search batch has the same lastFetchedAt.
    val observedAt = System.currentTimeMillis()
    // Stored threads are read before the upsert, so that list order, createdAtRaw, series links
    // and favorites survive being overwritten by search data; each result costs one lookup.
    val existingByThreadId = results.mapNotNull { result ->
        database.threadDao().getThread(result.threadId)?.let { thread ->
            result.threadId to thread
        }
    }.toMap()
    // Title, counts and raw update time always come from the search result, while new threads
    // default to not favorite and storage tier "active".
    database.threadDao().upsertThreads(
        results.map { result ->
            val existing = existingByThreadId[result.threadId]
            // If the raw update time does not parse, the stored lastUpdatedAt is kept.
            ThreadEntity(
                threadId = result.threadId,
                boardId = result.boardId,
                title = result.title,
                sourceUrl = result.sourceUrl,
                threadListOrder = existing?.threadListOrder,
                createdAtRaw = existing?.createdAtRaw,
                lastUpdatedAtRaw = result.lastUpdatedAtRaw,
                totalResponses = result.totalResponses,
                viewCount = result.viewCount,
                lastFetchedAt = observedAt,
                lastUpdatedAt = parseThreadUpdatedAtMillis(result.lastUpdatedAtRaw)
                    ?: existing?.lastUpdatedAt,
                previousThreadId = existing?.previousThreadId,
                previousThreadTitle = existing?.previousThreadTitle,
                previousThreadUrl = existing?.previousThreadUrl,
                nextThreadId = existing?.nextThreadId,
                nextThreadTitle = existing?.nextThreadTitle,
                nextThreadUrl = existing?.nextThreadUrl,
                seriesKey = existing?.seriesKey,
                isFavorite = existing?.isFavorite ?: false,
                favoriteAddedAt = existing?.favoriteAddedAt,
                storageTier = existing?.storageTier ?: "active",
            )
        },
    )
    // isFavorite comes from the lookup taken before the upsert, which kept that flag unchanged;
    // threadRouteKey is queried once per result for this board route.
    return results.map { result ->
        val existing = existingByThreadId[result.threadId]
        result.copy(
            isFavorite = existing?.isFavorite ?: false,
            boardRouteKey = boardRouteKey,
            threadRouteKey = database.threadDao()
                .getThreadRouteKey(result.threadId, boardRouteKey),
        )
    }
}
