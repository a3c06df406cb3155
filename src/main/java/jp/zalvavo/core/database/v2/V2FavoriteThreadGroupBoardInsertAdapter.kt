/*
 * Maps a favorite-group board assignment into one favorite_thread_group_boards row: Room calls
 * createQuery for the statement and bind for each entity, filling the four placeholders in column
 * order.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST")
public class V2FavoriteThreadGroupBoardInsertAdapter : EntityInsertAdapter<V2FavoriteThreadGroupBoardEntity>() {
  /**
   * A conflicting row aborts this insert.
   */
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `favorite_thread_group_boards` (`board_key`,`favorite_group_key`,`preferred_board_route_key`,`assigned_at`) VALUES (?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: V2FavoriteThreadGroupBoardEntity) {
    statement.bindLong(1, entity.boardKey)
    statement.bindLong(2, entity.favoriteGroupKey)
    statement.bindLong(3, entity.preferredBoardRouteKey)
    statement.bindLong(4, entity.assignedAt)
  }
}
