/*
 * Maps one row of the Room `threads` table to a Kotlin value, one property per column. Nullable
 * properties hold data that may be absent for a thread, such as raw date strings next to Long
 * timestamps, counts and a series key. The defaults let a new row be built from board key, source,
 * source thread id and title alone.
 */
package jp.zalvavo.core.database.v2

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With autoGenerate, a threadKey of 0 means unset, so SQLite assigns the key on insert;
 * storageTier starts as "active" and ngEvaluatedVersion as 0.
 */
@Entity(tableName = "threads")
data class V2ThreadEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "thread_key") val threadKey: Long = 0,
    @ColumnInfo(name = "board_key") val boardKey: Long,
    val source: String,
    @ColumnInfo(name = "source_thread_id") val sourceThreadId: String,
    val title: String,
    @ColumnInfo(name = "created_at_raw") val createdAtRaw: String? = null,
    @ColumnInfo(name = "last_updated_at_raw") val lastUpdatedAtRaw: String? = null,
    @ColumnInfo(name = "last_response_no") val lastResponseNo: Int? = null,
    @ColumnInfo(name = "total_responses") val totalResponses: Int? = null,
    @ColumnInfo(name = "view_count") val viewCount: Int? = null,
    @ColumnInfo(name = "last_fetched_at") val lastFetchedAt: Long? = null,
    @ColumnInfo(name = "last_updated_at") val lastUpdatedAt: Long? = null,
    @ColumnInfo(name = "series_key") val seriesKey: String? = null,
    @ColumnInfo(name = "storage_tier") val storageTier: String = "active",
    @ColumnInfo(name = "ng_evaluated_version") val ngEvaluatedVersion: Long = 0,
)
