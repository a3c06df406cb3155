/*
 * Updates the thread_reader_positions row for the entity's thread_key with its last viewed
 * response number and timestamp.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST")
public class V2ThreadReaderPositionUpdateAdapter : EntityDeleteOrUpdateAdapter<V2ThreadReaderPositionEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `thread_reader_positions` SET `thread_key` = ?,`last_viewed_response_no` = ?,`updated_at` = ? WHERE `thread_key` = ?"

  /**
   * Placeholder 4 binds threadKey again as the WHERE match; without a row for it, nothing changes.
   */
  protected override fun bind(statement: SQLiteStatement, entity: V2ThreadReaderPositionEntity) {
    statement.bindLong(1, entity.threadKey)
    statement.bindLong(2, entity.lastViewedResponseNo.toLong())
    statement.bindLong(3, entity.updatedAt)
    statement.bindLong(4, entity.threadKey)
  }
}
