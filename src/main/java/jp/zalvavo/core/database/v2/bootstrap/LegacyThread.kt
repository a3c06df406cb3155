/*
 * Holds one thread record as an immutable value: identifiers, title, source URL, list position,
 * raw and numeric timestamps, response counts, previous and next thread links, favourite state and
 * storage tier.
 */
package jp.zalvavo.core.database.v2.bootstrap

/**
 * Equality and hashing cover every constructor field, nullable ones included, so records differing
 * in any field compare unequal.
 */
data class LegacyThread(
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
    val isFavorite: Boolean,
    val favoriteAddedAt: Long?,
    val storageTier: String,
    val ngEvaluatedVersion: Long
)
