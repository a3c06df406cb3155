/*
 * Turns a V2AreaEntity into one row of the areas table for Room. createQuery supplies an INSERT
 * with twelve positional placeholders, and bind fills them from the entity in the same column
 * order.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class V2AreaInsertAdapter : EntityInsertAdapter<V2AreaEntity>() {
  /**
   * nullif(?, 0) turns an areaKey of 0 into NULL, so a new entity with key 0 leaves the choice of
   * key to SQLite, while any nonzero key is inserted as given.
   */
  protected override fun createQuery(): String =
    "INSERT INTO `areas` (`area_key`,`source`,`source_acode`,`source_ctrid`,`kind`,`name`,`source_url`,`sort_order`,`catalog_generation`,`is_available`,`last_seen_at`,`last_fetched_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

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
  }
}
