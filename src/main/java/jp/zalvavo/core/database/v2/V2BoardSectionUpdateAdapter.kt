/*
 * Updates the board_sections row whose section_key matches the entity. It sets all eight columns
 * from a V2BoardSectionEntity and binds the key once more as the ninth parameter.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

internal class V2BoardSectionUpdateAdapter : EntityDeleteOrUpdateAdapter<V2BoardSectionEntity>() {
  protected override fun createQuery(): String =
    "UPDATE `board_sections` SET `section_key` = ?,`area_key` = ?,`source_category_id` = ?,`name` = ?,`source_url` = ?,`sort_order` = ?,`catalog_generation` = ?,`last_fetched_at` = ? WHERE `section_key` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: V2BoardSectionEntity) {
    statement.bindLong(1, entity.sectionKey)
    statement.bindLong(2, entity.areaKey)
    statement.bindText(3, entity.sourceCategoryId)
    statement.bindText(4, entity.name)
    // A null sourceUrl is bound as SQL NULL, so an update can also clear a previously stored URL.
    val _tmpSourceUrl: String? = entity.sourceUrl
    if (_tmpSourceUrl == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpSourceUrl)
    }
    statement.bindLong(6, entity.sortOrder.toLong())
    statement.bindLong(7, entity.catalogGeneration)
    val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
    if (_tmpLastFetchedAt == null) {
      statement.bindNull(8)
    } else {
      statement.bindLong(8, _tmpLastFetchedAt)
    }
    // The WHERE key comes from the entity itself, so setting section_key never changes which row
    // is meant.
    statement.bindLong(9, entity.sectionKey)
  }
}
