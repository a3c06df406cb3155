/*
 * Inserts a V2BoardRouteEntity into board_routes. A boardRouteKey of 0 is turned into NULL by
 * nullif so SQLite can pick the key, and the other seven values are bound in column order.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class V2BoardRouteInsertAdapter : EntityInsertAdapter<V2BoardRouteEntity>() {
  protected override fun createQuery(): String =
    "INSERT INTO `board_routes` (`board_route_key`,`board_key`,`area_key`,`source_category_id`,`source_url`,`is_available`,`last_seen_at`,`last_fetched_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: V2BoardRouteEntity) {
    statement.bindLong(1, entity.boardRouteKey)
    statement.bindLong(2, entity.boardKey)
    statement.bindLong(3, entity.areaKey)
    statement.bindText(4, entity.sourceCategoryId)
    statement.bindText(5, entity.sourceUrl)
    // The availability flag is stored as 1 for available and 0 otherwise.
    val _tmp: Int = if (entity.isAvailable) 1 else 0
    statement.bindLong(6, _tmp.toLong())
    statement.bindLong(7, entity.lastSeenAt)
    // A null lastFetchedAt is bound as SQL NULL rather than as a number.
    val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
    if (_tmpLastFetchedAt == null) {
      statement.bindNull(8)
    } else {
      statement.bindLong(8, _tmpLastFetchedAt)
    }
  }
}
