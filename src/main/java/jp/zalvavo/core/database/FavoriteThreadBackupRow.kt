/*
 * Carries one favorite thread as a flat, immutable record: its ids, title and address, list
 * position, response counts, timestamps, linked previous and next threads, and a storage tier.
 */
package jp.zalvavo.core.database

/**
 * As a data class, rows with equal fields compare equal and hash alike, and copy can replace
 * single fields; only threadId, boardId, title, sourceUrl and storageTier are required, and every
 * other field may be null.
 */
data class FavoriteThreadBackupRow(
    val threadId: String,
    val boardId: String,
    val title: String,
    val sourceUrl: String,
    val threadListPage: Int?,
    val threadListOrder: Int?,
    val createdAtRaw: String?,
    val lastUpdatedAtRaw: String?,
    val lastResponseNo: Int?,
    val totalResponses: Int?,
    val viewCount: Int?,
    val lastFetchedAt: Long?,
    val lastUpdatedAt: Long?,
    val previousThreadId: String?,
    val previousThreadTitle: String?,
    val previousThreadUrl: String?,
    val nextThreadId: String?,
    val nextThreadTitle: String?,
    val nextThreadUrl: String?,
    val seriesKey: String?,
    val favoriteAddedAt: Long?,
    val storageTier: String
)
