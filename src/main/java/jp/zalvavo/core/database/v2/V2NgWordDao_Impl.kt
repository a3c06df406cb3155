/*
 * Carries out every query of the keyword filter DAO against the Room database. Each method
 * prepares a SQLite statement, binds arguments by position, steps through the rows and closes the
 * statement in a finally block. Suspend reads run through performSuspending on a read-only
 * connection, while writes run inside a transaction. The two observe methods wrap the same pattern
 * in createFlow, which reruns the query each time its table is invalidated. Two insert adapters
 * share ng_keywords: one writes a legacy keyword record without a match type, the other a full
 * rule. Booleans travel as 0 and 1 in both directions.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import jp.zalvavo.core.database.NgKeywordEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class V2NgWordDao_Impl(
  __db: RoomDatabase,
) : V2NgWordDao {
  /**
   * Database used by every method for connections, transactions and table invalidation; it is set
   * once in init.
   */
  private val __db: RoomDatabase

  /**
   * Writes a legacy keyword record into ng_keywords with replace-on-conflict semantics; only
   * insertKeyword uses it.
   */
  private val __insertAdapterOfNgKeywordEntityAsV2NgKeywordEntity: EntityInsertAdapter<NgKeywordEntity>

  /**
   * Writes a full rule including match_type and aborts on any constraint conflict; only insertRule
   * uses it.
   */
  private val __insertAdapterOfV2NgKeywordEntity: EntityInsertAdapter<V2NgKeywordEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfNgKeywordEntityAsV2NgKeywordEntity = object : EntityInsertAdapter<NgKeywordEntity>() {
      // match_type is not in the column list. Because OR REPLACE deletes the clashing row before
      // inserting, reusing an existing keyword_id also drops that row's previous match type.
      // nullif turns an id of 0 into NULL so the key is assigned by the table, while any other id,
      // such as 7, is written as given.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `ng_keywords` (`keyword_id`,`keyword`,`enabled`,`deleted`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: NgKeywordEntity) {
        statement.bindLong(index = 1, value = entity.keywordId)
        statement.bindText(index = 2, value = entity.keyword)
        // SQLite has no boolean type, so enabled and deleted are stored as 1 for true and 0 for
        // false. The readers below turn any nonzero value back into true.
        val _tmp: Int = if (entity.enabled) 1 else 0
        statement.bindLong(index = 3, value = _tmp.toLong())
        val _tmp_1: Int = if (entity.deleted) 1 else 0
        statement.bindLong(index = 4, value = _tmp_1.toLong())
        statement.bindLong(index = 5, value = entity.createdAt)
        statement.bindLong(index = 6, value = entity.updatedAt)
      }
    }
    this.__insertAdapterOfV2NgKeywordEntity = object : EntityInsertAdapter<V2NgKeywordEntity>() {
      // OR ABORT makes a duplicate key or other constraint violation throw and roll back the
      // insert's transaction instead of overwriting, so insertRule never replaces an existing
      // rule.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `ng_keywords` (`keyword_id`,`keyword`,`enabled`,`deleted`,`created_at`,`updated_at`,`match_type`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: V2NgKeywordEntity) {
        statement.bindLong(index = 1, value = entity.keywordId)
        statement.bindText(index = 2, value = entity.keyword)
        val _tmp: Int = if (entity.enabled) 1 else 0
        statement.bindLong(index = 3, value = _tmp.toLong())
        val _tmp_1: Int = if (entity.deleted) 1 else 0
        statement.bindLong(index = 4, value = _tmp_1.toLong())
        statement.bindLong(index = 5, value = entity.createdAt)
        statement.bindLong(index = 6, value = entity.updatedAt)
        // Binding order must follow the column list above. match_type is the seventh placeholder,
        // after the six columns shared with the legacy adapter.
        statement.bindText(index = 7, value = entity.matchType)
      }
    }
  }

  /**
   * Runs inside a write transaction and returns the id of the row just written; for keywordId 0
   * this is the key assigned by the table.
   */
  public override suspend fun insertKeyword(keyword: NgKeywordEntity): Long = performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
    val _result: Long = __insertAdapterOfNgKeywordEntityAsV2NgKeywordEntity.insertAndReturnId(_connection, keyword)
    _result
  }

  /**
   * A conflict surfaces as an exception from this call rather than as a sentinel id.
   */
  public override suspend fun insertRule(keyword: V2NgKeywordEntity): Long = performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
    val _result: Long = __insertAdapterOfV2NgKeywordEntity.insertAndReturnId(_connection, keyword)
    _result
  }

  public override fun observeKeywords(): Flow<List<V2NgKeywordRow>> {
    val _sql: String = "SELECT keyword_id AS keywordId, keyword, enabled, deleted, created_at AS createdAt, updated_at AS updatedAt, match_type AS matchType FROM ng_keywords WHERE deleted = 0 ORDER BY created_at, keyword_id"
    // createFlow reruns the block and emits a fresh list whenever ng_keywords is marked changed,
    // including after soft deletes, so collectors see deleted rules disappear without polling.
    // Changes to ng_settings alone do not trigger it.
    return createFlow(db = __db, inTransaction = false, tableNames = arrayOf("ng_keywords")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<V2NgKeywordRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: V2NgKeywordRow
          val _tmpKeywordId: Long
          // Columns are read by position because the SELECT names them in a fixed order, from 0
          // keyword_id through 6 match_type. Reordering the SELECT requires reordering these
          // reads.
          _tmpKeywordId = _stmt.getLong(0)
          val _tmpKeyword: String
          _tmpKeyword = _stmt.getText(1)
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(2).toInt()
          // Any nonzero stored value counts as true, so a 2 left in enabled still reads as
          // enabled.
          _tmpEnabled = _tmp != 0
          val _tmpDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(3).toInt()
          _tmpDeleted = _tmp_1 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(4)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(5)
          val _tmpMatchType: String
          _tmpMatchType = _stmt.getText(6)
          _item = V2NgKeywordRow(keywordId = _tmpKeywordId, keyword = _tmpKeyword, enabled = _tmpEnabled, deleted = _tmpDeleted, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt, matchType = _tmpMatchType)
          _result.add(_item)
        }
        // An empty table yields an empty list, not null.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getKeywordBackups(): List<V2NgKeywordRow> {
    val _sql: String = "SELECT keyword_id AS keywordId, keyword, enabled, deleted, created_at AS createdAt, updated_at AS updatedAt, match_type AS matchType FROM ng_keywords WHERE deleted = 0 ORDER BY created_at, keyword_id"
    // Uses the same query and row mapping as observeKeywords, but reads once on a read-only
    // connection. The result is a snapshot that does not follow later changes.
    return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<V2NgKeywordRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: V2NgKeywordRow
          val _tmpKeywordId: Long
          _tmpKeywordId = _stmt.getLong(0)
          val _tmpKeyword: String
          _tmpKeyword = _stmt.getText(1)
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(2).toInt()
          _tmpEnabled = _tmp != 0
          val _tmpDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(3).toInt()
          _tmpDeleted = _tmp_1 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(4)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(5)
          val _tmpMatchType: String
          _tmpMatchType = _stmt.getText(6)
          _item = V2NgKeywordRow(keywordId = _tmpKeywordId, keyword = _tmpKeyword, enabled = _tmpEnabled, deleted = _tmpDeleted, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt, matchType = _tmpMatchType)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun countActiveKeywords(): Int {
    val _sql: String = "SELECT COUNT(*) FROM ng_keywords WHERE enabled = 1 AND deleted = 0 AND keyword != ''"
    return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always returns one row, so the else branch of 0 is not reached for this query.
        // The Long count is narrowed to Int.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getActiveRegexPatterns(): List<String> {
    // Rows are ordered by keyword_id, not by creation time, so ids 9 and 3 return pattern 3 first.
    // Literal rules and empty patterns are excluded.
    val _sql: String = "SELECT keyword FROM ng_keywords WHERE enabled = 1 AND deleted = 0 AND match_type = 'regex' AND keyword != '' ORDER BY keyword_id"
    return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun countActiveRegexPatterns(): Int {
    // Counts the same rows that getActiveRegexPatterns returns, so the two agree when no write
    // happens between the calls.
    val _sql: String = "SELECT COUNT(*) FROM ng_keywords WHERE enabled = 1 AND deleted = 0 AND match_type = 'regex' AND keyword != ''"
    return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun countKeywords(): Int {
    // Unlike countActiveKeywords, disabled rules are counted too; only soft-deleted and empty-text
    // rows are left out.
    val _sql: String = "SELECT COUNT(*) FROM ng_keywords WHERE deleted = 0 AND keyword != ''"
    return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getCurrentVersion(): Long? {
    val _sql: String = "SELECT current_ng_version FROM ng_settings WHERE setting_id = 1 LIMIT 1"
    return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          // isNull is checked before getLong because SQLite reports a NULL column as 0 through
          // getLong, which would hide the missing value.
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          // No settings row at all also gives null, so callers cannot tell an uncreated row from a
          // NULL column.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeCurrentVersion(): Flow<Long?> {
    val _sql: String = "SELECT current_ng_version FROM ng_settings WHERE setting_id = 1 LIMIT 1"
    // Emits again whenever ng_settings changes, so each incrementVersion produces a new value for
    // collectors. Keyword edits that skip the version bump produce no emission here.
    return createFlow(db = __db, inTransaction = false, tableNames = arrayOf("ng_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getKeywordByText(keyword: String, matchType: String): V2NgKeywordEntity? {
    val _sql: String = "SELECT * FROM ng_keywords WHERE keyword = ? AND match_type = ? AND deleted = 0 LIMIT 1"
    return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Arguments bind in placeholder order, keyword first and then matchType, matching the
        // order of the ? marks.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, keyword)
        _argIndex = 2
        _stmt.bindText(_argIndex, matchType)
        // SELECT * gives no fixed column order, so each index is looked up by name.
        // getColumnIndexOrThrow fails fast if the table lacks one of these columns.
        val _columnIndexOfKeywordId: Int = getColumnIndexOrThrow(_stmt, "keyword_id")
        val _columnIndexOfKeyword: Int = getColumnIndexOrThrow(_stmt, "keyword")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfMatchType: Int = getColumnIndexOrThrow(_stmt, "match_type")
        // LIMIT 1 means at most one rule is returned even if several live rows share the same text
        // and match type. Without ORDER BY, which of them comes back is not specified.
        val _result: V2NgKeywordEntity?
        if (_stmt.step()) {
          val _tmpKeywordId: Long
          _tmpKeywordId = _stmt.getLong(_columnIndexOfKeywordId)
          val _tmpKeyword: String
          _tmpKeyword = _stmt.getText(_columnIndexOfKeyword)
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp != 0
          val _tmpDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_1 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpMatchType: String
          _tmpMatchType = _stmt.getText(_columnIndexOfMatchType)
          _result = V2NgKeywordEntity(keywordId = _tmpKeywordId, keyword = _tmpKeyword, enabled = _tmpEnabled, deleted = _tmpDeleted, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt, matchType = _tmpMatchType)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getKeyword(keywordId: Long): V2NgKeywordEntity? {
    val _sql: String = "SELECT * FROM ng_keywords WHERE keyword_id = ? AND deleted = 0 LIMIT 1"
    return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // keyword_id is the only filter besides deleted = 0, so a soft-deleted rule reads as null
        // even though its row still exists.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, keywordId)
        val _columnIndexOfKeywordId: Int = getColumnIndexOrThrow(_stmt, "keyword_id")
        val _columnIndexOfKeyword: Int = getColumnIndexOrThrow(_stmt, "keyword")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfMatchType: Int = getColumnIndexOrThrow(_stmt, "match_type")
        val _result: V2NgKeywordEntity?
        if (_stmt.step()) {
          val _tmpKeywordId: Long
          _tmpKeywordId = _stmt.getLong(_columnIndexOfKeywordId)
          val _tmpKeyword: String
          _tmpKeyword = _stmt.getText(_columnIndexOfKeyword)
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp != 0
          val _tmpDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_1 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpMatchType: String
          _tmpMatchType = _stmt.getText(_columnIndexOfMatchType)
          _result = V2NgKeywordEntity(keywordId = _tmpKeywordId, keyword = _tmpKeyword, enabled = _tmpEnabled, deleted = _tmpDeleted, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt, matchType = _tmpMatchType)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun ensureSettings() {
    val _sql: String = "INSERT OR IGNORE INTO ng_settings(setting_id, current_ng_version, updated_at) VALUES(1, 0, 0)"
    // INSERT OR IGNORE leaves an existing row untouched, so calling this repeatedly never resets a
    // version already above 0.
    return performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The statement returns no rows; one step executes it.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun incrementVersion(now: Long) {
    // The increment happens in SQL within one statement, so two callers cannot both read 5 and
    // write 6. With no settings row, the update matches nothing and the version stays missing.
    val _sql: String = "UPDATE ng_settings SET current_ng_version = current_ng_version + 1, updated_at = ? WHERE setting_id = 1"
    return performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateKeyword(
    keywordId: Long,
    keyword: String,
    now: Long,
  ) {
    // Changes only the text and timestamp; match_type, enabled and deleted keep their values, so a
    // regex rule stays regex.
    val _sql: String = "UPDATE ng_keywords SET keyword = ?, updated_at = ? WHERE keyword_id = ?"
    return performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, keyword)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindLong(_argIndex, keywordId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateRule(
    keywordId: Long,
    keyword: String,
    matchType: String,
    now: Long,
  ) {
    // Rewrites text and match type in one statement, so a rule never holds its new text under its
    // old type.
    val _sql: String = "UPDATE ng_keywords SET keyword = ?, match_type = ?, updated_at = ? WHERE keyword_id = ?"
    return performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, keyword)
        _argIndex = 2
        _stmt.bindText(_argIndex, matchType)
        _argIndex = 3
        _stmt.bindLong(_argIndex, now)
        _argIndex = 4
        _stmt.bindLong(_argIndex, keywordId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateKeywordEnabled(
    keywordId: Long,
    enabled: Boolean,
    now: Long,
  ) {
    val _sql: String = "UPDATE ng_keywords SET enabled = ?, updated_at = ? WHERE keyword_id = ?"
    return performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The Boolean is bound as 1 or 0, matching the enabled = 1 tests in the count and regex
        // queries.
        val _tmp: Int = if (enabled) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindLong(_argIndex, keywordId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun softDeleteKeyword(keywordId: Long, now: Long) {
    // The row is kept with deleted set to 1. Every read in this class filters on deleted = 0, so
    // the rule disappears from lists, counts and lookups, and observeKeywords emits a list without
    // it.
    val _sql: String = "UPDATE ng_keywords SET deleted = 1, updated_at = ? WHERE keyword_id = ?"
    return performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindLong(_argIndex, keywordId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because booleans and strings are mapped inline, so no type converter is needed.
     */
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
