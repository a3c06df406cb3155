/*
 * Updates a favorite_threads row matched by thread_key, rewriting all three columns from the
 * entity.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST")
public class V2FavoriteThreadUpdateAdapter : EntityDeleteOrUpdateAdapter<V2FavoriteThreadEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `favorite_threads` SET `thread_key` = ?,`preferred_thread_route_key` = ?,`added_at` = ? WHERE `thread_key` = ?"

  /**
   * Placeholder 4 is the WHERE key and takes the same threadKey as placeholder 1, so the key
   * itself never changes and a key with no row updates nothing.
   */
  protected override fun bind(statement: SQLiteStatement, entity: V2FavoriteThreadEntity) {
    statement.bindLong(1, entity.threadKey)
    statement.bindLong(2, entity.preferredThreadRouteKey)
    statement.bindLong(3, entity.addedAt)
    statement.bindLong(4, entity.threadKey)
  }
}
