/*
 * Writes a changed V2AreaEntity back to the areas table, matching the row by area_key. bind fills
 * the twelve SET placeholders in column order, then a thirteenth for the WHERE clause.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

internal class V2AreaUpdateAdapter : EntityDeleteOrUpdateAdapter<V2AreaEntity>() {
  protected override fun createQuery(): String =
    "UPDATE `areas` SET `area_key` = ?,`source` = ?,`source_acode` = ?,`source_ctrid` = ?,`kind` = ?,`name` = ?,`source_url` = ?,`sort_order` = ?,`catalog_generation` = ?,`is_available` = ?,`last_seen_at` = ?,`last_fetched_at` = ? WHERE `area_key` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: V2AreaEntity) {
    statement.bindLong(1, entity.areaKey)
    statement.bindText(2, entity.source)
    statement.bindText(3, entity.sourceAcode)
    statement.bindText(4, entity.sourceCtrid)
    statement.bindText(5, entity.kind)
    statement.bindText(6, entity.name)
    statement.bindText(7, entity.sourceUrl)
    statement.bindLong(8, entity.sortOrder.toLong())
    statement.bindLong(9, entity.catalogGeneration)
    val _tmp: Int = if (entity.isAvailable) 1 else 0
    statement.bindLong(10, _tmp.toLong())
    statement.bindLong(11, entity.lastSeenAt)
    val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
    if (_tmpLastFetchedAt == null) {
      statement.bindNull(12)
    } else {
      statement.bindLong(12, _tmpLastFetchedAt)
    }
    // Parameter 13 is the WHERE key, taken from the same areaKey as parameter 1, so the key is
    // rewritten to itself. A row changes only if one with that key already exists; an entity whose
    // key is absent updates nothing.
    statement.bindLong(13, entity.areaKey)
  }
}
