/*
 * Inserts a V2BoardEntity as a row of boards, binding its six fields in the column order of
 * createQuery. The two timestamps are nullable and go in as SQL NULL when absent.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class V2BoardInsertAdapter : EntityInsertAdapter<V2BoardEntity>() {
  /**
   * As with the other keyed inserts here, a boardKey of 0 becomes NULL through nullif, so the key
   * is left to SQLite.
   */
  protected override fun createQuery(): String =
    "INSERT INTO `boards` (`board_key`,`source`,`source_board_id`,`canonical_name`,`last_fetched_at`,`last_favorite_refreshed_at`) VALUES (nullif(?, 0),?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: V2BoardEntity) {
    statement.bindLong(1, entity.boardKey)
    statement.bindText(2, entity.source)
    statement.bindText(3, entity.sourceBoardId)
    statement.bindText(4, entity.canonicalName)
    val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
    if (_tmpLastFetchedAt == null) {
      statement.bindNull(5)
    } else {
      statement.bindLong(5, _tmpLastFetchedAt)
    }
    val _tmpLastFavoriteRefreshedAt: Long? = entity.lastFavoriteRefreshedAt
    if (_tmpLastFavoriteRefreshedAt == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, _tmpLastFavoriteRefreshedAt)
    }
  }
}
