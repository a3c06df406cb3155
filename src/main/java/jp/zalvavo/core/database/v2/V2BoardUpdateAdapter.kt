/*
 * Writes a V2BoardEntity over the boards row with the same board_key. The first six parameters
 * follow the SET list, and the seventh repeats boardKey for the WHERE clause.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

internal class V2BoardUpdateAdapter : EntityDeleteOrUpdateAdapter<V2BoardEntity>() {
  protected override fun createQuery(): String =
    "UPDATE `boards` SET `board_key` = ?,`source` = ?,`source_board_id` = ?,`canonical_name` = ?,`last_fetched_at` = ?,`last_favorite_refreshed_at` = ? WHERE `board_key` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: V2BoardEntity) {
    statement.bindLong(1, entity.boardKey)
    statement.bindText(2, entity.source)
    statement.bindText(3, entity.sourceBoardId)
    statement.bindText(4, entity.canonicalName)
    // Both timestamps are nullable, and a null is bound as NULL, so an update can clear a stored
    // time as well as set it.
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
    statement.bindLong(7, entity.boardKey)
  }
}
