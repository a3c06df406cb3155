/*
 * Implements NgWordDao on RoomDatabase with hand-bound SQLite statements. Each method prepares one
 * statement, binds parameters by 1-based index, steps it and closes it in finally; writes run
 * through performSuspending inside a transaction, and reads run read-only without one.
 * observeKeywords wraps the same row mapping in a flow tied to the ng_keywords table, so writes to
 * that table through insertKeyword, updateKeyword, updateKeywordEnabled or softDeleteKeyword cause
 * a fresh list. Booleans are stored as 1/0 and read back with any nonzero value as true.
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

public class NgWordDao_AppDatabase_Impl(
  __db: RoomDatabase,
) : NgWordDao {
  /**
   * Every query gets its connection from this database for the duration of one call.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by each insertKeyword call.
   */
  private val __insertAdapterOfNgKeywordEntity: EntityInsertAdapter<NgKeywordEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfNgKeywordEntity = object : EntityInsertAdapter<NgKeywordEntity>() {
      // nullif(?, 0) turns the default keywordId 0 into NULL, so SQLite assigns a fresh id:
      // keywordId 0 gets the next rowid, such as 8, while keywordId 5 replaces row 5 wholesale.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `ng_keywords` (`keyword_id`,`keyword`,`enabled`,`deleted`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?)"

      // Bind order must match the column list in createQuery: id, keyword, enabled, deleted,
      // created_at, updated_at.
      protected override fun bind(statement: SQLiteStatement, entity: NgKeywordEntity) {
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
  }

  /**
   * Runs writable and inside a transaction; the result is the rowid of the inserted or replacing
   * row.
   */
  public override suspend fun insertKeyword(keyword: NgKeywordEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfNgKeywordEntity.insertAndReturnId(_connection, keyword)
    _result
  }

  public override fun observeKeywords(): Flow<List<NgKeywordRow>> {
    // trimMargin strips the bar margins; the blank lines left around the SQL do not matter to
    // SQLite.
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
    // ng_keywords is the only observed table, so the query reruns after changes to it, while
    // changes to ng_settings do not trigger it.
    return createFlow(__db, false, arrayOf("ng_keywords")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<NgKeywordRow> = mutableListOf()
        // Columns are read by fixed position, which depends on the SELECT order: keywordId 0,
        // keyword 1, enabled 2, deleted 3, createdAt 4, updatedAt 5.
        while (_stmt.step()) {
          val _item: NgKeywordRow
          val _tmpKeywordId: Long
          _tmpKeywordId = _stmt.getLong(0)
          val _tmpKeyword: String
          _tmpKeyword = _stmt.getText(1)
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(2).toInt()
          // A stored 1 becomes true and 0 becomes false; any other nonzero value also becomes
          // true.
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
          _result.add(_item)
        }
        // An empty result yields an empty list, not null.
        _result
      } finally {
        // Closing in finally releases the statement even when the mapping throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun getKeywordBackups(): List<NgKeywordRow> {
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
    // Read-only and outside a transaction; returns a one-time snapshot with the same mapping as
    // observeKeywords.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<NgKeywordRow> = mutableListOf()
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
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun countActiveKeywords(): Int {
    // Empty keyword strings are left out of the count, although observeKeywords still lists them.
    val _sql: String = "SELECT COUNT(*) FROM ng_keywords WHERE enabled = 1 AND deleted = 0 AND keyword != ''"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) returns one row even when nothing matches, so the usual result is that row's
        // value, for example 0; the else branch covers only the case of no row at all.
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
    // Counts disabled rows as well, unlike countActiveKeywords.
    val _sql: String = "SELECT COUNT(*) FROM ng_keywords WHERE deleted = 0 AND keyword != ''"
    return performSuspending(__db, true, false) { _connection ->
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
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A missing settings row gives null through the else branch, and a NULL in the column also
        // maps to null through isNull.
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

  public override suspend fun getKeywordByText(keyword: String): NgKeywordEntity? {
    val _sql: String = "SELECT * FROM ng_keywords WHERE keyword = ? AND deleted = 0 LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Matches the text exactly using SQLite's default comparison, and skips soft-deleted rows.
        _stmt.bindText(_argIndex, keyword)
        // With SELECT *, column order is not fixed here, so each index is looked up by name, and
        // the lookup throws if a column is absent.
        val _columnIndexOfKeywordId: Int = getColumnIndexOrThrow(_stmt, "keyword_id")
        val _columnIndexOfKeyword: Int = getColumnIndexOrThrow(_stmt, "keyword")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // If several live rows share the text, LIMIT 1 maps only the first row SQLite returns.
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

  public override suspend fun ensureSettings(): Unit {
    // OR IGNORE leaves an existing row as it is, so repeated calls keep the current counter.
    val _sql: String = "INSERT OR IGNORE INTO ng_settings(setting_id, current_ng_version, updated_at) VALUES(1, 0, 0)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun incrementVersion(now: Long): Unit {
    // For example, version 4 with now = 1000 becomes version 5 with updated_at 1000; if setting_id
    // 1 is absent, no row changes.
    val _sql: String = "UPDATE ng_settings SET current_ng_version = current_ng_version + 1, updated_at = ? WHERE setting_id = 1"
    return performSuspending(__db, false, true) { _connection ->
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
  ): Unit {
    // An unknown keywordId updates nothing and raises no error; enabled, deleted and created_at
    // stay as they were.
    val _sql: String = "UPDATE ng_keywords SET keyword = ?, updated_at = ? WHERE keyword_id = ?"
    return performSuspending(__db, false, true) { _connection ->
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

  public override suspend fun updateKeywordEnabled(
    keywordId: Long,
    enabled: Boolean,
    now: Long,
  ): Unit {
    // Touches only enabled and updated_at, so a soft-deleted row stays hidden even if re-enabled.
    val _sql: String = "UPDATE ng_keywords SET enabled = ?, updated_at = ? WHERE keyword_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Written as 1/0 to match how the reads decode booleans.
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

  public override suspend fun softDeleteKeyword(keywordId: Long, now: Long): Unit {
    // Clears enabled together with setting deleted, so the row drops out of both counts and out of
    // every list query.
    val _sql: String = "UPDATE ng_keywords SET deleted = 1, enabled = 0, updated_at = ? WHERE keyword_id = ?"
    return performSuspending(__db, false, true) { _connection ->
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
     * Empty because every column maps directly to Long, String or Boolean.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
