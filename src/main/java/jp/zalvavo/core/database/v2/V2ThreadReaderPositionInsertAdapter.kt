/*
 * Inserts a thread_reader_positions row holding the last viewed response number and update time
 * for a thread.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST")
public class V2ThreadReaderPositionInsertAdapter : EntityInsertAdapter<V2ThreadReaderPositionEntity>() {
  /**
   * Plain INSERT aborts on a constraint conflict rather than replacing an existing position.
   */
  protected override fun createQuery(): String =
      "INSERT INTO `thread_reader_positions` (`thread_key`,`last_viewed_response_no`,`updated_at`) VALUES (?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: V2ThreadReaderPositionEntity) {
    statement.bindLong(1, entity.threadKey)
    statement.bindLong(2, entity.lastViewedResponseNo.toLong())
    statement.bindLong(3, entity.updatedAt)
  }
}
