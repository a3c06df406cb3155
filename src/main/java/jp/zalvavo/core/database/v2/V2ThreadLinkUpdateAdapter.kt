/*
 * Updates a thread_links row found by the pair thread_key and relation_type, rewriting every
 * column from the entity with nullable target fields bound as NULL.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST")
public class V2ThreadLinkUpdateAdapter : EntityDeleteOrUpdateAdapter<V2ThreadLinkEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `thread_links` SET `thread_key` = ?,`relation_type` = ?,`target_thread_key` = ?,`target_source_thread_id` = ?,`target_title` = ?,`target_source_url` = ? WHERE `thread_key` = ? AND `relation_type` = ?"

  /**
   * Eight placeholders: the six SET values in column order, then threadKey and relationType again
   * for the WHERE clause.
   */
  protected override fun bind(statement: SQLiteStatement, entity: V2ThreadLinkEntity) {
    statement.bindLong(1, entity.threadKey)
    statement.bindText(2, entity.relationType)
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
    val _tmpTargetSourceUrl: String? = entity.targetSourceUrl
    if (_tmpTargetSourceUrl == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpTargetSourceUrl)
    }
    // Because the WHERE values equal the SET values for the key columns, the pair itself never
    // changes; an entity whose pair has no row updates nothing.
    statement.bindLong(7, entity.threadKey)
    statement.bindText(8, entity.relationType)
  }
}
