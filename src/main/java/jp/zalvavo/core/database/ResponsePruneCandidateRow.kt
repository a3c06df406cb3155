/*
 * Projection read by ThreadDao.getResponsePruneCandidates: per thread, its favorite flag and both
 * last-update timestamp forms.
 */
package jp.zalvavo.core.database

import androidx.room.ColumnInfo

data class ResponsePruneCandidateRow(
    @ColumnInfo(name = "threadId") val threadId: String,
    @ColumnInfo(name = "isFavorite") val isFavorite: Boolean,
    @ColumnInfo(name = "lastUpdatedAt") val lastUpdatedAt: Long?,
    @ColumnInfo(name = "lastUpdatedAtRaw") val lastUpdatedAtRaw: String?,
)
