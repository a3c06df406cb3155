/*
 * Writes thread responses into responses, one row per entity, replacing any row that conflicts on
 * a uniqueness constraint. bind maps nullable fields to SQL NULL and turns the boolean and Int
 * fields into integers, all in column order.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST")
public class V2ResponseInsertAdapter : EntityInsertAdapter<V2ResponseEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `responses` (`thread_key`,`response_no`,`author`,`posted_at_raw`,`body_raw`,`body_normalized`,`is_deleted`,`source_page`,`hidden_by_ng`) VALUES (?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: V2ResponseEntity) {
    statement.bindLong(1, entity.threadKey)
    statement.bindLong(2, entity.responseNo.toLong())
    // author, postedAtRaw and sourcePage may be null and then bind as SQL NULL instead of text or
    // a number.
    val _tmpAuthor: String? = entity.author
    if (_tmpAuthor == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpAuthor)
    }
    val _tmpPostedAtRaw: String? = entity.postedAtRaw
    if (_tmpPostedAtRaw == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpPostedAtRaw)
    }
    statement.bindText(5, entity.bodyRaw)
    statement.bindText(6, entity.bodyNormalized)
    // SQLite has no boolean type, so isDeleted is stored as 1 for true and 0 for false.
    val _tmp: Int = if (entity.isDeleted) 1 else 0
    statement.bindLong(7, _tmp.toLong())
    val _tmpSourcePage: Int? = entity.sourcePage
    if (_tmpSourcePage == null) {
      statement.bindNull(8)
    } else {
      statement.bindLong(8, _tmpSourcePage.toLong())
    }
    // hiddenByNg is converted with toLong, not mapped from a boolean like isDeleted.
    statement.bindLong(9, entity.hiddenByNg.toLong())
  }
}
