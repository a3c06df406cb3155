/*
 * Binds a ThreadHistoryEntity's thread id and its non-null lastOpenedAt to positions 1 and 2 of an
 * INSERT OR REPLACE into thread_history, so a row with a conflicting key takes the new values.
 */
package jp.zalvavo.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "PARAMETER_NAME_CHANGED_ON_OVERRIDE", "REDUNDANT_PROJECTION", "REMOVAL"])
class ThreadHistoryInsertAdapter : EntityInsertAdapter<ThreadHistoryEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `thread_history` (`thread_id`,`last_opened_at`) VALUES (?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: ThreadHistoryEntity) {
    statement.bindText(1, entity.threadId)
    statement.bindLong(2, entity.lastOpenedAt)
  }
}
