/*
 * Inserts a V2BoardSectionEntity into board_sections with a plain INSERT, so a constraint clash
 * follows the conflict rule declared on that constraint, which is ABORT unless the schema says
 * otherwise. A sectionKey of 0 becomes NULL via nullif.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class V2BoardSectionInsertAdapter : EntityInsertAdapter<V2BoardSectionEntity>() {
  protected override fun createQuery(): String =
    "INSERT INTO `board_sections` (`section_key`,`area_key`,`source_category_id`,`name`,`source_url`,`sort_order`,`catalog_generation`,`last_fetched_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: V2BoardSectionEntity) {
    statement.bindLong(1, entity.sectionKey)
    statement.bindLong(2, entity.areaKey)
    statement.bindText(3, entity.sourceCategoryId)
    statement.bindText(4, entity.name)
    // sourceUrl and lastFetchedAt are the nullable fields here, and each is bound as SQL NULL when
    // absent.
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
  }
}
