/*
 * Implements NgWordDao on a RoomDatabase by running hand-prepared SQLite statements against an
 * ng_keywords table and a one-row ng_settings table. Reads go through performSuspending as
 * read-only, non-transactional blocks, and writes go through it as write transactions.
 * observeKeywords wraps the same keyword query in createFlow instead, so the query re-runs when
 * ng_keywords changes. Each block prepares one statement, binds parameters by 1-based index, steps
 * it, maps columns into rows and closes the statement in a finally block. ensureSettings must have
 * run before incrementVersion or getCurrentVersion can find anything, because both of those act
 * only on the row with setting_id 1.
 */
package jp.zalvavo.core.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(
  "NAME_SHADOWING",
  "UNCHECKED_CAST",
  "ktlint:standard:max-line-length",
  "ktlint:standard:property-naming",
)
/**
 * The single database handle shared by every query below; the insert adapter declared at the end
 * of the class is also bound through connections obtained from it.
 */
internal class NgWordDao_V2Database_Impl(private val __db: RoomDatabase) : NgWordDao {
  /**
   * Returns the row id that insertAndReturnId reports for the statement built by
   * insertAdapterOfNgKeywordEntity, run inside a write transaction.
   */
  override suspend fun insertKeyword(keyword: NgKeywordEntity): Long {
      return performSuspending(__db, isReadOnly = false, inTransaction = true) { _connection ->
        insertAdapterOfNgKeywordEntity.insertAndReturnId(_connection, keyword)
      }
    }

  override fun observeKeywords(): Flow<List<NgKeywordRow>> {
      // trimMargin strips everything up to each leading bar, leaving plain SQL. Soft-deleted rows
      // are excluded, and ties on created_at fall back to keyword_id so the order stays stable.
      val _sql: String = """
          |
          |        SELECT
          |            keyword_id AS keywordId,
          |            keyword,
          |            enabled,
          |            deleted,
          |            created_at AS createdAt,
          |            updated_at AS updatedAt
          |        FROM ng_keywords
          |        WHERE deleted = 0
          |        ORDER BY created_at ASC, keyword_id ASC
          |        
          """.trimMargin()
      // The false argument means no transaction. The table list makes the flow emit a fresh list
      // whenever ng_keywords is invalidated; changes to ng_settings do not trigger it.
      return createFlow(__db, false, arrayOf("ng_keywords")) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          buildList {
            // step returns false once the rows run out, so a table with no live rows yields an
            // empty list.
            while (_stmt.step()) {
              val _item: NgKeywordRow
              val _tmpKeywordId: Long
              // Columns are read by position 0 to 5 in the SELECT order, so reordering the SELECT
              // means changing these indexes.
              _tmpKeywordId = _stmt.getLong(0)
              val _tmpKeyword: String
              _tmpKeyword = _stmt.getText(1)
              val _tmpEnabled: Boolean
              val _tmp: Int
              // Booleans are stored as integers, and any non-zero value maps to true; for example
              // 2 reads as enabled.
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
              _item = NgKeywordRow(_tmpKeywordId,_tmpKeyword,_tmpEnabled,_tmpDeleted,_tmpCreatedAt,_tmpUpdatedAt)
              add(_item)
            }
          }
        } finally {
          // Closing in finally releases the statement even when mapping a row throws.
          _stmt.close()
        }
      }
    }

  /**
   * Runs the same query as observeKeywords but returns a single snapshot rather than a stream.
   */
  override suspend fun getKeywordBackups(): List<NgKeywordRow> {
      val _sql: String = """
          |
          |        SELECT
          |            keyword_id AS keywordId,
          |            keyword,
          |            enabled,
          |            deleted,
          |            created_at AS createdAt,
          |            updated_at AS updatedAt
          |        FROM ng_keywords
          |        WHERE deleted = 0
          |        ORDER BY created_at ASC, keyword_id ASC
          |        
          """.trimMargin()
      return performSuspending(__db, isReadOnly = true, inTransaction = false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          buildList {
            while (_stmt.step()) {
              val _item: NgKeywordRow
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
              _item = NgKeywordRow(_tmpKeywordId,_tmpKeyword,_tmpEnabled,_tmpDeleted,_tmpCreatedAt,_tmpUpdatedAt)
              add(_item)
            }
          }
        } finally {
          _stmt.close()
        }
      }
    }

  override suspend fun countActiveKeywords(): Int {
      // Counts only rows that are enabled, not soft-deleted and have non-empty text.
      val _sql: String = "SELECT COUNT(*) FROM ng_keywords WHERE enabled = 1 AND deleted = 0 AND keyword != ''"
      return performSuspending(__db, isReadOnly = true, inTransaction = false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          val _result: Int
          // COUNT(*) always yields exactly one row; the else branch only guards the step result.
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

  override suspend fun countKeywords(): Int {
      // Unlike countActiveKeywords, this counts disabled keywords as well, but still skips deleted
      // and empty ones.
      val _sql: String = "SELECT COUNT(*) FROM ng_keywords WHERE deleted = 0 AND keyword != ''"
      return performSuspending(__db, isReadOnly = true, inTransaction = false) { _connection ->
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

  override suspend fun getCurrentVersion(): Long? {
      val _sql: String = "SELECT current_ng_version FROM ng_settings WHERE setting_id = 1 LIMIT 1"
      return performSuspending(__db, isReadOnly = true, inTransaction = false) { _connection ->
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

  override suspend fun getKeywordByText(keyword: String): NgKeywordEntity? {
      // SELECT * leaves column order to the table definition, so columns are located by name below
      // rather than by position.
      val _sql: String = "SELECT * FROM ng_keywords WHERE keyword = ? AND deleted = 0 LIMIT 1"
      return performSuspending(__db, isReadOnly = true, inTransaction = false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          // The keyword is bound before step, so it is compared as a value and never spliced into
          // the SQL.
          _stmt.bindText(_argIndex, keyword)
          // Throws if the result lacks the named column, which surfaces a schema mismatch instead
          // of reading the wrong column.
          val _columnIndexOfKeywordId: Int = getColumnIndexOrThrow(_stmt, "keyword_id")
          val _columnIndexOfKeyword: Int = getColumnIndexOrThrow(_stmt, "keyword")
          val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
          val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
          val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
          val _result: NgKeywordEntity?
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
            _result = NgKeywordEntity(_tmpKeywordId,_tmpKeyword,_tmpEnabled,_tmpDeleted,_tmpCreatedAt,_tmpUpdatedAt)
          } else {
            _result = null
          }
          _result
        } finally {
          _stmt.close()
        }
      }
    }

  override suspend fun ensureSettings() {
    // OR IGNORE makes this idempotent. The first call creates version 0, and later calls leave the
    // existing version and updated_at untouched.
    val _sql: String = "INSERT OR IGNORE INTO ng_settings(setting_id, current_ng_version, updated_at) VALUES(1, 0, 0)"
    return performSuspending(__db, isReadOnly = false, inTransaction = true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun incrementVersion(now: Long) {
    // If the settings row is missing, no row matches and the version silently stays absent.
    val _sql: String = "UPDATE ng_settings SET current_ng_version = current_ng_version + 1, updated_at = ? WHERE setting_id = 1"
    return performSuspending(__db, isReadOnly = false, inTransaction = true) { _connection ->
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

  override suspend fun updateKeyword(
    keywordId: Long,
    keyword: String,
    now: Long,
  ) {
    // Does not filter on deleted, so soft-deleted rows can also be renamed. An unknown keywordId
    // changes nothing.
    val _sql: String = "UPDATE ng_keywords SET keyword = ?, updated_at = ? WHERE keyword_id = ?"
    return performSuspending(__db, isReadOnly = false, inTransaction = true) { _connection ->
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

  override suspend fun updateKeywordEnabled(
    keywordId: Long,
    enabled: Boolean,
    now: Long,
  ) {
    val _sql: String = "UPDATE ng_keywords SET enabled = ?, updated_at = ? WHERE keyword_id = ?"
    return performSuspending(__db, isReadOnly = false, inTransaction = true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Stores the flag as 1 or 0, the same encoding the readers decode with != 0.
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

  override suspend fun softDeleteKeyword(keywordId: Long, now: Long) {
    // The row is kept but also disabled, so it drops out of both counts and both list queries.
    val _sql: String = "UPDATE ng_keywords SET deleted = 1, enabled = 0, updated_at = ? WHERE keyword_id = ?"
    return performSuspending(__db, isReadOnly = false, inTransaction = true) { _connection ->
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

  /**
   * Builds the insert statement used by insertKeyword, binding one entity per call.
   */
  private val insertAdapterOfNgKeywordEntity: EntityInsertAdapter<NgKeywordEntity> =
      object : EntityInsertAdapter<NgKeywordEntity>() {
        // nullif binds NULL when keywordId is 0, leaving the key for the database to fill in. With
        // OR REPLACE, a row that conflicts with a nonzero id is overwritten rather than causing
        // the insert to fail.
        override fun createQuery(): String = "INSERT OR REPLACE INTO `ng_keywords` (`keyword_id`,`keyword`,`enabled`,`deleted`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: NgKeywordEntity) {
          // Bind indexes 1 to 6 follow the column list in createQuery.
          statement.bindLong(1, entity.keywordId)
          statement.bindText(2, entity.keyword)
          val _tmp: Int = if (entity.enabled) 1 else 0
          statement.bindLong(3, _tmp.toLong())
          val _tmp_1: Int = if (entity.deleted) 1 else 0
          statement.bindLong(4, _tmp_1.toLong())
          statement.bindLong(5, entity.createdAt)
          statement.bindLong(6, entity.updatedAt)
        }
      }

  public companion object {
    /**
     * Returns an empty list because no type converters are needed; booleans are converted inline
     * instead.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
