/*
 * Inserts threads rows from thread entities, letting SQLite allocate thread_key when the entity
 * carries 0. bind walks all fifteen placeholders in column order: required values bind directly,
 * while each nullable raw date string, counter, timestamp and series key binds SQL NULL when
 * absent. Plain INSERT aborts on a conflicting row instead of replacing it.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST")
public class V2ThreadInsertAdapter : EntityInsertAdapter<V2ThreadEntity>() {
  // A thread key of 0 becomes NULL so SQLite assigns a new key.
  protected override fun createQuery(): String =
      "INSERT INTO `threads` (`thread_key`,`board_key`,`source`,`source_thread_id`,`title`,`created_at_raw`,`last_updated_at_raw`,`last_response_no`,`total_responses`,`view_count`,`last_fetched_at`,`last_updated_at`,`series_key`,`storage_tier`,`ng_evaluated_version`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: V2ThreadEntity) {
    // A nonzero key such as 42 passes through nullif unchanged and is inserted as 42; only 0 is
    // rewritten.
    statement.bindLong(1, entity.threadKey)
    statement.bindLong(2, entity.boardKey)
    statement.bindText(3, entity.source)
    statement.bindText(4, entity.sourceThreadId)
    statement.bindText(5, entity.title)
    // Raw date strings bind as text, or NULL when the entity has none.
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
    // The Int counters widen to long; null leaves the column NULL rather than 0.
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
    // lastFetchedAt and lastUpdatedAt are already Long, so they bind without conversion.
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
    // storageTier is non-null text and ngEvaluatedVersion a non-null long; both bind directly.
    statement.bindText(14, entity.storageTier)
    statement.bindLong(15, entity.ngEvaluatedVersion)
  }
}
