/*
 * Immutable data class for one thread's metadata: its board, title, source URL, favorite flag and
 * optional links to the previous and next thread.
 */
package jp.zalvavo.core.database

/**
 * Each previous and next field is nullable, and boardRouteKey defaults to null, so callers may
 * leave it out.
 */
data class ThreadMetaRow(
    val threadId: String,
    val boardId: String,
    val boardName: String,
    val areaId: String,
    val title: String,
    val totalResponses: Int?,
    val sourceUrl: String,
    val isFavorite: Boolean,
    val previousThreadId: String?,
    val previousThreadTitle: String?,
    val previousThreadUrl: String?,
    val nextThreadId: String?,
    val nextThreadTitle: String?,
    val nextThreadUrl: String?,
    val boardRouteKey: Long? = null
)
