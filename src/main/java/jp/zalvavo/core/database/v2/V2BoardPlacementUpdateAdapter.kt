/*
 * Updates a board_placements row found by the pair section_key and board_route_key. bind sets the
 * five SET values first, then binds the pair again for the WHERE clause.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

internal class V2BoardPlacementUpdateAdapter : EntityDeleteOrUpdateAdapter<V2BoardPlacementEntity>() {
  protected override fun createQuery(): String =
    "UPDATE `board_placements` SET `section_key` = ?,`board_route_key` = ?,`area_key` = ?,`display_name` = ?,`sort_order` = ? WHERE `section_key` = ? AND `board_route_key` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: V2BoardPlacementEntity) {
    statement.bindLong(1, entity.sectionKey)
    statement.bindLong(2, entity.boardRouteKey)
    statement.bindLong(3, entity.areaKey)
    statement.bindText(4, entity.displayName)
    statement.bindLong(5, entity.sortOrder.toLong())
    // Parameters 6 and 7 repeat the entity's own keys, so the update can rewrite display_name,
    // area_key and sort_order but never moves a row to a different key pair.
    statement.bindLong(6, entity.sectionKey)
    statement.bindLong(7, entity.boardRouteKey)
  }
}
