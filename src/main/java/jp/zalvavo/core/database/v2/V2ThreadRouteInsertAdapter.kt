/*
 * Inserts thread_routes rows tying a thread and its board to a board route and source URL, with
 * optional list page and order and a last seen time; plain INSERT aborts on a conflicting row.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST")
public class V2ThreadRouteInsertAdapter : EntityInsertAdapter<V2ThreadRouteEntity>() {
  // A route key of 0 becomes NULL so SQLite assigns a new key.
  protected override fun createQuery(): String =
      "INSERT INTO `thread_routes` (`thread_route_key`,`thread_key`,`board_key`,`board_route_key`,`source_url`,`thread_list_page`,`thread_list_order`,`last_seen_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: V2ThreadRouteEntity) {
    // A nonzero threadRouteKey, such as 7, is stored as given; only 0 goes through nullif to NULL.
    statement.bindLong(1, entity.threadRouteKey)
    statement.bindLong(2, entity.threadKey)
    statement.bindLong(3, entity.boardKey)
    statement.bindLong(4, entity.boardRouteKey)
    statement.bindText(5, entity.sourceUrl)
    // threadListPage and threadListOrder bind NULL when unknown, otherwise widen Int to long.
    val _tmpThreadListPage: Int? = entity.threadListPage
    if (_tmpThreadListPage == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, _tmpThreadListPage.toLong())
    }
    val _tmpThreadListOrder: Int? = entity.threadListOrder
    if (_tmpThreadListOrder == null) {
      statement.bindNull(7)
    } else {
      statement.bindLong(7, _tmpThreadListOrder.toLong())
    }
    statement.bindLong(8, entity.lastSeenAt)
  }
}
