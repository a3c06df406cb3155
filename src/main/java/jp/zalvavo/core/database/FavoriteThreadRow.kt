/*
 * Holds one favorite thread as an immutable row with its board, title, unread state, fetch flag
 * and optional timestamps.
 */
package jp.zalvavo.core.database

data class FavoriteThreadRow(
    val threadId: String,
    val boardId: String,
    val boardName: String,
    val title: String,
    val unreadCount: Int,
    val hasUnread: Boolean,
    val isFullFetched: Boolean,
    val lastUpdatedAtRaw: String?,
    val lastFetchedAt: Long?,
    val favoriteAddedAt: Long?
)
