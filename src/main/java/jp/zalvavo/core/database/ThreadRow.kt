/*
 * Immutable data class for one thread as listed on a board, with list page and order, counts, raw
 * update text and fetch time.
 */
package jp.zalvavo.core.database

/**
 * Both route keys default to null, so callers may leave them out.
 */
data class ThreadRow(
    val threadId: String,
    val boardId: String,
    val title: String,
    val sourceUrl: String,
    val threadListPage: Int?,
    val threadListOrder: Int?,
    val totalResponses: Int?,
    val viewCount: Int?,
    val lastUpdatedAtRaw: String?,
    val lastFetchedAt: Long?,
    val isFavorite: Boolean,
    val boardRouteKey: Long? = null,
    val threadRouteKey: Long? = null
)
