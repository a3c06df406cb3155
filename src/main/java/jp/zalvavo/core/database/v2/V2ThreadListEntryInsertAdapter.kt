/*
 * Inserts thread_list_entries rows linking a board route key, thread key and thread route key with
 * a page, an optional list order and a last seen time.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST")
public class V2ThreadListEntryInsertAdapter : EntityInsertAdapter<V2ThreadListEntry>() {
  protected override fun createQuery(): String =
      "INSERT INTO `thread_list_entries` (`list_board_route_key`,`thread_key`,`thread_route_key`,`page`,`list_order`,`last_seen_at`) VALUES (?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: V2ThreadListEntry) {
    statement.bindLong(1, entity.listBoardRouteKey)
    statement.bindLong(2, entity.threadKey)
    statement.bindLong(3, entity.threadRouteKey)
    // page is a required Int widened to long.
    statement.bindLong(4, entity.page.toLong())
    // A null listOrder binds NULL, so an entry can have a page but no position.
    val _tmpListOrder: Int? = entity.listOrder
    if (_tmpListOrder == null) {
      statement.bindNull(5)
    } else {
      statement.bindLong(5, _tmpListOrder.toLong())
    }
    statement.bindLong(6, entity.lastSeenAt)
  }
}
