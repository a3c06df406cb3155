/*
 * Stores one response_anchors row per anchor from a source response to a target response in a
 * thread.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST")
public class V2ResponseAnchorInsertAdapter : EntityInsertAdapter<V2ResponseAnchorEntity>() {
  /**
   * OR REPLACE deletes any row clashing on a uniqueness constraint before inserting, so saving the
   * same anchor again overwrites it.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `response_anchors` (`thread_key`,`source_response_no`,`target_response_no`,`anchor_text`) VALUES (?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: V2ResponseAnchorEntity) {
    statement.bindLong(1, entity.threadKey)
    // Response numbers are Int on the entity and widen to long for binding.
    statement.bindLong(2, entity.sourceResponseNo.toLong())
    statement.bindLong(3, entity.targetResponseNo.toLong())
    statement.bindText(4, entity.anchorText)
  }
}
