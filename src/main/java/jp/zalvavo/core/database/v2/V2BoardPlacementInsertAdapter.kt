/*
 * Inserts a V2BoardPlacementEntity into board_placements. Unlike the keyed inserts, no column
 * passes through nullif, so sectionKey and boardRouteKey, including 0, are stored exactly as
 * given.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class V2BoardPlacementInsertAdapter : EntityInsertAdapter<V2BoardPlacementEntity>() {
  protected override fun createQuery(): String =
    "INSERT INTO `board_placements` (`section_key`,`board_route_key`,`area_key`,`display_name`,`sort_order`) VALUES (?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: V2BoardPlacementEntity) {
    statement.bindLong(1, entity.sectionKey)
    statement.bindLong(2, entity.boardRouteKey)
    statement.bindLong(3, entity.areaKey)
    statement.bindText(4, entity.displayName)
    // sortOrder is an Int, widened to the 64-bit integer that bindLong takes.
    statement.bindLong(5, entity.sortOrder.toLong())
  }
}
