/*
 * Inserts favorite_threads rows; bind fills the three placeholders of createQuery's statement in
 * the listed column order, all as longs.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST")
public class V2FavoriteThreadInsertAdapter : EntityInsertAdapter<V2FavoriteThreadEntity>() {
  /**
   * Plain INSERT uses SQLite's default ABORT on conflict, so no existing row is replaced.
   */
  protected override fun createQuery(): String =
      "INSERT INTO `favorite_threads` (`thread_key`,`preferred_thread_route_key`,`added_at`) VALUES (?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: V2FavoriteThreadEntity) {
    statement.bindLong(1, entity.threadKey)
    statement.bindLong(2, entity.preferredThreadRouteKey)
    statement.bindLong(3, entity.addedAt)
  }
}
