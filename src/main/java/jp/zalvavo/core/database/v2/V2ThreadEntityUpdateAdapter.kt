/*
 * Writes a V2ThreadEntity back over its existing `threads` row. Room asks the adapter for the SQL
 * once, then calls bind for each entity to fill the placeholders in order before the statement
 * runs.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

/**
 * The parameter order in bind must match the placeholder order in createQuery exactly.
 */
internal class V2ThreadEntityUpdateAdapter : EntityDeleteOrUpdateAdapter<V2ThreadEntity>() {
    /**
     * Sets all fifteen columns, thread_key included, and picks the row by thread_key, so 16
     * placeholders are bound; if no row has that key, SQLite changes nothing.
     */
    protected override fun createQuery(): String = "UPDATE `threads` SET `thread_key` = ?,`board_key` = ?,`source` = ?,`source_thread_id` = ?,`title` = ?,`created_at_raw` = ?,`last_updated_at_raw` = ?,`last_response_no` = ?,`total_responses` = ?,`view_count` = ?,`last_fetched_at` = ?,`last_updated_at` = ?,`series_key` = ?,`storage_tier` = ?,`ng_evaluated_version` = ? WHERE `thread_key` = ?"

    /**
     * Placeholders 1–15 follow the SET list and 16 is the WHERE key; for threadKey 42, 42 goes to
     * both 1 and 16, so row 42 keeps its key.
     */
    protected override fun bind(statement: SQLiteStatement, entity: V2ThreadEntity) {
        statement.bindLong(1, entity.threadKey)
        statement.bindLong(2, entity.boardKey)
        statement.bindText(3, entity.source)
        statement.bindText(4, entity.sourceThreadId)
        statement.bindText(5, entity.title)
        // Each nullable column is read once into a local, then bound as SQL NULL or as its value,
        // so a null in the entity clears the stored column.
        val _tmpCreatedAtRaw: String? = entity.createdAtRaw
        if (_tmpCreatedAtRaw == null) {
            statement.bindNull(6)
        } else {
            statement.bindText(6, _tmpCreatedAtRaw)
        }
        val _tmpLastUpdatedAtRaw: String? = entity.lastUpdatedAtRaw
        if (_tmpLastUpdatedAtRaw == null) {
            statement.bindNull(7)
        } else {
            statement.bindText(7, _tmpLastUpdatedAtRaw)
        }
        // Int columns are widened with toLong() because the statement binds integers only as Long.
        val _tmpLastResponseNo: Int? = entity.lastResponseNo
        if (_tmpLastResponseNo == null) {
            statement.bindNull(8)
        } else {
            statement.bindLong(8, _tmpLastResponseNo.toLong())
        }
        val _tmpTotalResponses: Int? = entity.totalResponses
        if (_tmpTotalResponses == null) {
            statement.bindNull(9)
        } else {
            statement.bindLong(9, _tmpTotalResponses.toLong())
        }
        val _tmpViewCount: Int? = entity.viewCount
        if (_tmpViewCount == null) {
            statement.bindNull(10)
        } else {
            statement.bindLong(10, _tmpViewCount.toLong())
        }
        val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
        if (_tmpLastFetchedAt == null) {
            statement.bindNull(11)
        } else {
            statement.bindLong(11, _tmpLastFetchedAt)
        }
        val _tmpLastUpdatedAt: Long? = entity.lastUpdatedAt
        if (_tmpLastUpdatedAt == null) {
            statement.bindNull(12)
        } else {
            statement.bindLong(12, _tmpLastUpdatedAt)
        }
        val _tmpSeriesKey: String? = entity.seriesKey
        if (_tmpSeriesKey == null) {
            statement.bindNull(13)
        } else {
            statement.bindText(13, _tmpSeriesKey)
        }
        // storageTier and ngEvaluatedVersion are non-null with defaults, so they are bound without
        // a null check.
        statement.bindText(14, entity.storageTier)
        statement.bindLong(15, entity.ngEvaluatedVersion)
        // Binding the key again at 16 fills the WHERE clause; leaving it unbound would match no
        // row.
        statement.bindLong(16, entity.threadKey)
    }
}
