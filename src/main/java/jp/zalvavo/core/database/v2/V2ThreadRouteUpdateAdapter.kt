/*
 * Updates a thread_routes row matched by thread_route_key, rewriting every column from the entity,
 * with the optional list page and order bound as NULL when absent.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST")
public class V2ThreadRouteUpdateAdapter : EntityDeleteOrUpdateAdapter<V2ThreadRouteEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `thread_routes` SET `thread_route_key` = ?,`thread_key` = ?,`board_key` = ?,`board_route_key` = ?,`source_url` = ?,`thread_list_page` = ?,`thread_list_order` = ?,`last_seen_at` = ? WHERE `thread_route_key` = ?"

  /**
   * Eight SET values in column order come first; placeholder 9 repeats threadRouteKey for WHERE.
   */
  protected override fun bind(statement: SQLiteStatement, entity: V2ThreadRouteEntity) {
    statement.bindLong(1, entity.threadRouteKey)
    statement.bindLong(2, entity.threadKey)
    statement.bindLong(3, entity.boardKey)
    statement.bindLong(4, entity.boardRouteKey)
    statement.bindText(5, entity.sourceUrl)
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
    // Setting and matching the same key leaves it unchanged; a key with no row makes the update
    // affect nothing.
    statement.bindLong(9, entity.threadRouteKey)
  }
}
