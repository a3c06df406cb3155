/*
 * Rewrites an existing board_routes row, chosen by board_route_key, from a V2BoardRouteEntity.
 * bind sets the eight columns in order and ends with the key for the WHERE clause.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

internal class V2BoardRouteUpdateAdapter : EntityDeleteOrUpdateAdapter<V2BoardRouteEntity>() {
  protected override fun createQuery(): String =
    "UPDATE `board_routes` SET `board_route_key` = ?,`board_key` = ?,`area_key` = ?,`source_category_id` = ?,`source_url` = ?,`is_available` = ?,`last_seen_at` = ?,`last_fetched_at` = ? WHERE `board_route_key` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: V2BoardRouteEntity) {
    statement.bindLong(1, entity.boardRouteKey)
    statement.bindLong(2, entity.boardKey)
    statement.bindLong(3, entity.areaKey)
    statement.bindText(4, entity.sourceCategoryId)
    statement.bindText(5, entity.sourceUrl)
    val _tmp: Int = if (entity.isAvailable) 1 else 0
    statement.bindLong(6, _tmp.toLong())
    statement.bindLong(7, entity.lastSeenAt)
    val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
    if (_tmpLastFetchedAt == null) {
      statement.bindNull(8)
    } else {
      statement.bindLong(8, _tmpLastFetchedAt)
    }
    // Binding boardRouteKey again for the WHERE clause makes the update target the entity's own
    // row. If no row has that key, the statement changes nothing rather than inserting.
    statement.bindLong(9, entity.boardRouteKey)
  }
}
