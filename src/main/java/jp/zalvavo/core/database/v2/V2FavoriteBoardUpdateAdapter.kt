/*
 * Updates the favorite_boards row whose board_key equals the entity's, rewriting its preferred
 * route and added time. The fourth parameter repeats boardKey for the WHERE clause, so the key
 * itself is only ever set to its own value.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

internal class V2FavoriteBoardUpdateAdapter : EntityDeleteOrUpdateAdapter<V2FavoriteBoardEntity>() {
  protected override fun createQuery(): String =
    "UPDATE `favorite_boards` SET `board_key` = ?,`preferred_board_route_key` = ?,`added_at` = ? WHERE `board_key` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: V2FavoriteBoardEntity) {
    statement.bindLong(1, entity.boardKey)
    statement.bindLong(2, entity.preferredBoardRouteKey)
    statement.bindLong(3, entity.addedAt)
    statement.bindLong(4, entity.boardKey)
  }
}
