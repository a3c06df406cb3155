/*
 * Inserts a V2FavoriteBoardEntity into favorite_boards with all three values bound directly.
 * Because there is no nullif, board_key is stored as given, and a key of 0 is kept as 0.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class V2FavoriteBoardInsertAdapter : EntityInsertAdapter<V2FavoriteBoardEntity>() {
  protected override fun createQuery(): String =
    "INSERT INTO `favorite_boards` (`board_key`,`preferred_board_route_key`,`added_at`) VALUES (?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: V2FavoriteBoardEntity) {
    statement.bindLong(1, entity.boardKey)
    statement.bindLong(2, entity.preferredBoardRouteKey)
    statement.bindLong(3, entity.addedAt)
  }
}
