package jp.zalvavo.core.database.v2

/**
 * One favorite thread with its group, board, preferred route and unread state.
 */
data class V2FavoriteThreadRow(
    val favoriteGroupKey: Long,
    val threadKey: Long,
    val boardKey: Long,
    val sourceThreadId: String,
    val sourceBoardId: String,
    val preferredThreadRouteKey: Long,
    val sourceUrl: String,
    val boardName: String,
    val title: String,
    val unreadCount: Int,
    val hasUnread: Boolean,
    val isFullFetched: Boolean,
    val lastUpdatedAtRaw: String?,
    val lastFetchedAt: Long?,
    val favoriteAddedAt: Long,
)
