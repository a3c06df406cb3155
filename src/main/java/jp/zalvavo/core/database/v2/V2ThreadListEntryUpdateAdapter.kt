/*
 * Updates a thread_list_entries row identified by the pair list_board_route_key and thread_key,
 * overwriting all six columns from the entity.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST")
public class V2ThreadListEntryUpdateAdapter : EntityDeleteOrUpdateAdapter<V2ThreadListEntry>() {
  protected override fun createQuery(): String =
      "UPDATE `thread_list_entries` SET `list_board_route_key` = ?,`thread_key` = ?,`thread_route_key` = ?,`page` = ?,`list_order` = ?,`last_seen_at` = ? WHERE `list_board_route_key` = ? AND `thread_key` = ?"

  /**
   * Positions 1 to 6 feed SET; 7 and 8 repeat listBoardRouteKey and threadKey for WHERE, so the
   * key pair stays unchanged and a pair with no row updates nothing.
   */
  protected override fun bind(statement: SQLiteStatement, entity: V2ThreadListEntry) {
    statement.bindLong(1, entity.listBoardRouteKey)
    statement.bindLong(2, entity.threadKey)
    statement.bindLong(3, entity.threadRouteKey)
    statement.bindLong(4, entity.page.toLong())
    val _tmpListOrder: Int? = entity.listOrder
    if (_tmpListOrder == null) {
      statement.bindNull(5)
    } else {
      statement.bindLong(5, _tmpListOrder.toLong())
    }
    statement.bindLong(6, entity.lastSeenAt)
    statement.bindLong(7, entity.listBoardRouteKey)
    statement.bindLong(8, entity.threadKey)
  }
}
