/*
 * Turns a FavoriteThreadStateEntity into an INSERT OR REPLACE statement for
 * favorite_thread_states. Its six fields are bound in the order of the column list, and a row with
 * a conflicting key is overwritten.
 */
package jp.zalvavo.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "PARAMETER_NAME_CHANGED_ON_OVERRIDE", "REDUNDANT_PROJECTION", "REMOVAL"])
class FavoriteThreadStateInsertAdapter : EntityInsertAdapter<FavoriteThreadStateEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `favorite_thread_states` (`thread_id`,`last_read_response_no`,`last_known_response_no`,`has_unread`,`unread_count`,`updated_at`) VALUES (?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: FavoriteThreadStateEntity) {
    statement.bindText(1, entity.threadId)
    statement.bindLong(2, entity.lastReadResponseNo.toLong())
    statement.bindLong(3, entity.lastKnownResponseNo.toLong())
    // SQLite has no boolean type, so hasUnread is stored as 1 or 0; the DAO reads it back with a
    // non-zero check.
    val _tmp: Int = if (entity.hasUnread) 1 else 0
    statement.bindLong(4, _tmp.toLong())
    statement.bindLong(5, entity.unreadCount.toLong())
    val _tmpUpdatedAt: Long? = entity.updatedAt
    // A null updatedAt is written as SQL NULL rather than as a number.
    if (_tmpUpdatedAt == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, _tmpUpdatedAt)
    }
  }
}
