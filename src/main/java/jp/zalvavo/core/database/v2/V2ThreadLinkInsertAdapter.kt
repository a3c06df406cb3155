/*
 * Inserts thread_links rows describing a relation from one thread to a target thread; the target
 * may be known only by its source thread ID, so its local key, title and URL are optional.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST")
public class V2ThreadLinkInsertAdapter : EntityInsertAdapter<V2ThreadLinkEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `thread_links` (`thread_key`,`relation_type`,`target_thread_key`,`target_source_thread_id`,`target_title`,`target_source_url`) VALUES (?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: V2ThreadLinkEntity) {
    statement.bindLong(1, entity.threadKey)
    statement.bindText(2, entity.relationType)
    // A missing targetThreadKey binds NULL, leaving only targetSourceThreadId to identify the
    // target.
    val _tmpTargetThreadKey: Long? = entity.targetThreadKey
    if (_tmpTargetThreadKey == null) {
      statement.bindNull(3)
    } else {
      statement.bindLong(3, _tmpTargetThreadKey)
    }
    statement.bindText(4, entity.targetSourceThreadId)
    val _tmpTargetTitle: String? = entity.targetTitle
    if (_tmpTargetTitle == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpTargetTitle)
    }
    // Title and URL follow the same null-to-NULL rule.
    val _tmpTargetSourceUrl: String? = entity.targetSourceUrl
    if (_tmpTargetSourceUrl == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpTargetSourceUrl)
    }
  }
}
