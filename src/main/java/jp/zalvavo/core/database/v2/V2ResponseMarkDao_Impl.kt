/*
 * Stores one color mark per response in response_marks and reads marks back by resolving a
 * source_thread_id through the threads table, limited to rows whose source is 'bakusai'. The
 * public mutators setMark, restoreMark and mergeMarks run the superclass bodies inside one
 * transaction, so any calls those bodies make to the protected lookups and writes below share it.
 * Each query prepares a statement on the connection handed in by performSuspending or createFlow,
 * binds 1-based arguments, steps it, and closes it in a finally block. observeMarks re-runs its
 * query whenever response_marks or threads change.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import jp.zalvavo.core.model.ResponseMarkColor
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION", "REMOVAL")
public class V2ResponseMarkDao_Impl(
  __db: RoomDatabase,
) : V2ResponseMarkDao() {
  /**
   * Database handle behind every connection, transaction and invalidation flow in this class.
   */
  private val __db: RoomDatabase

  /**
   * Upsert adapter that tries the INSERT and, when it fails on a primary key conflict, falls back
   * to the UPDATE matched on thread_key and response_no.
   */
  private val __upsertAdapterOfV2ResponseMarkEntity: EntityUpsertAdapter<V2ResponseMarkEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfV2ResponseMarkEntity = EntityUpsertAdapter<V2ResponseMarkEntity>(object : EntityInsertAdapter<V2ResponseMarkEntity>() {
        // Column order here fixes bind positions 1 to 4 in bind below.
        protected override fun createQuery(): String =
            "INSERT INTO `response_marks` (`thread_key`,`response_no`,`color_token`,`updated_at`) VALUES (?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: V2ResponseMarkEntity) {
          statement.bindLong(1, entity.threadKey)
          // SQLite binds integers only as 64-bit values, so the Int response number is widened.
          statement.bindLong(2, entity.responseNo.toLong())
          statement.bindText(3, entity.colorToken)
          statement.bindLong(4, entity.updatedAt)
        }
      }, object : EntityDeleteOrUpdateAdapter<V2ResponseMarkEntity>() {
        // Rewrites all four columns, key columns included, and finds the existing row through
        // positions 5 and 6.
        protected override fun createQuery(): String =
            "UPDATE `response_marks` SET `thread_key` = ?,`response_no` = ?,`color_token` = ?,`updated_at` = ? WHERE `thread_key` = ? AND `response_no` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: V2ResponseMarkEntity) {
          statement.bindLong(1, entity.threadKey)
          statement.bindLong(2, entity.responseNo.toLong())
          statement.bindText(3, entity.colorToken)
          statement.bindLong(4, entity.updatedAt)
          // Positions 5 and 6 repeat the key values, so the row is matched by its own key and
          // writing the same key back leaves its identity unchanged.
          statement.bindLong(5, entity.threadKey)
          statement.bindLong(6, entity.responseNo.toLong())
        }
      })
  }

  // The base implementations run inside a single transaction.
  public override suspend fun setMark(
    threadId: String,
    responseNo: Int,
    color: ResponseMarkColor,
    now: Long,
  ): Boolean = performInTransactionSuspending(__db) {
    // If the superclass body throws, the exception escapes the transaction block and nothing it
    // wrote is committed.
    super@V2ResponseMarkDao_Impl.setMark(threadId, responseNo, color, now)
  }

  public override suspend fun restoreMark(
    threadId: String,
    responseNo: Int,
    color: ResponseMarkColor,
    updatedAt: Long,
  ): Boolean = performInTransactionSuspending(__db) {
    super@V2ResponseMarkDao_Impl.restoreMark(threadId, responseNo, color, updatedAt)
  }

  /**
   * Same wrapping as setMark, so the whole merge commits together or not at all.
   */
  public override suspend fun mergeMarks(oldThreadId: String, newThreadId: String): Unit = performInTransactionSuspending(__db) {
    super@V2ResponseMarkDao_Impl.mergeMarks(oldThreadId, newThreadId)
  }

  /**
   * Opens a read-write connection and runs in a transaction; when called from setMark, restoreMark
   * or mergeMarks it runs inside their transaction.
   */
  protected override suspend fun upsert(mark: V2ResponseMarkEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfV2ResponseMarkEntity.upsert(_connection, mark)
  }

  public override fun observeMarks(threadId: String): Flow<List<V2ResponseMarkEntity>> {
    // The inner join drops marks whose thread_key has no 'bakusai' thread row, so an unknown
    // threadId yields an empty list; rows are sorted by response_no.
    val _sql: String = """
        |
        |        SELECT m.* FROM response_marks m INNER JOIN threads t ON t.thread_key = m.thread_key
        |        WHERE t.source = 'bakusai' AND t.source_thread_id = ? ORDER BY m.response_no
        |    
        """.trimMargin()
    // Both tables are watched, so a change to a threads row also triggers a fresh query and a new
    // list.
    return createFlow(__db, false, arrayOf("response_marks", "threads")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, threadId)
        // Positions are looked up by name from m.*; this throws if a column is missing, so the
        // lookup does not depend on the table's column order.
        val _columnIndexOfThreadKey: Int = getColumnIndexOrThrow(_stmt, "thread_key")
        val _columnIndexOfResponseNo: Int = getColumnIndexOrThrow(_stmt, "response_no")
        val _columnIndexOfColorToken: Int = getColumnIndexOrThrow(_stmt, "color_token")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<V2ResponseMarkEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: V2ResponseMarkEntity
          val _tmpThreadKey: Long
          _tmpThreadKey = _stmt.getLong(_columnIndexOfThreadKey)
          val _tmpResponseNo: Int
          // Read back as Long and narrowed; the values were written from an Int, so they fit.
          _tmpResponseNo = _stmt.getLong(_columnIndexOfResponseNo).toInt()
          val _tmpColorToken: String
          _tmpColorToken = _stmt.getText(_columnIndexOfColorToken)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // Each row becomes a new entity; the loop ends when step reports no more rows.
          _item = V2ResponseMarkEntity(_tmpThreadKey,_tmpResponseNo,_tmpColorToken,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query and row mapping as observeMarks, but runs once and returns a snapshot instead of a
   * stream.
   */
  public override suspend fun getMarks(threadId: String): List<V2ResponseMarkEntity> {
    val _sql: String = """
        |
        |        SELECT m.* FROM response_marks m INNER JOIN threads t ON t.thread_key = m.thread_key
        |        WHERE t.source = 'bakusai' AND t.source_thread_id = ? ORDER BY m.response_no
        |    
        """.trimMargin()
    // Read-only connection with no transaction, since this only reads.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, threadId)
        val _columnIndexOfThreadKey: Int = getColumnIndexOrThrow(_stmt, "thread_key")
        val _columnIndexOfResponseNo: Int = getColumnIndexOrThrow(_stmt, "response_no")
        val _columnIndexOfColorToken: Int = getColumnIndexOrThrow(_stmt, "color_token")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<V2ResponseMarkEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: V2ResponseMarkEntity
          val _tmpThreadKey: Long
          _tmpThreadKey = _stmt.getLong(_columnIndexOfThreadKey)
          val _tmpResponseNo: Int
          _tmpResponseNo = _stmt.getLong(_columnIndexOfResponseNo).toInt()
          val _tmpColorToken: String
          _tmpColorToken = _stmt.getText(_columnIndexOfColorToken)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = V2ResponseMarkEntity(_tmpThreadKey,_tmpResponseNo,_tmpColorToken,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null when no 'bakusai' thread has this source_thread_id; LIMIT 1 picks a single row if
   * several match.
   */
  protected override suspend fun findThreadKey(threadId: String): Long? {
    val _sql: String = "SELECT thread_key FROM threads WHERE source = 'bakusai' AND source_thread_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, threadId)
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

  /**
   * Primary key lookup, so at most one row comes back; null when that response has no mark.
   */
  protected override suspend fun getMark(threadKey: Long, responseNo: Int): V2ResponseMarkEntity? {
    val _sql: String = "SELECT * FROM response_marks WHERE thread_key = ? AND response_no = ?"
    // Read-only connection with no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, threadKey)
        _argIndex = 2
        _stmt.bindLong(_argIndex, responseNo.toLong())
        val _columnIndexOfThreadKey: Int = getColumnIndexOrThrow(_stmt, "thread_key")
        val _columnIndexOfResponseNo: Int = getColumnIndexOrThrow(_stmt, "response_no")
        val _columnIndexOfColorToken: Int = getColumnIndexOrThrow(_stmt, "color_token")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: V2ResponseMarkEntity?
        if (_stmt.step()) {
          val _tmpThreadKey: Long
          _tmpThreadKey = _stmt.getLong(_columnIndexOfThreadKey)
          val _tmpResponseNo: Int
          _tmpResponseNo = _stmt.getLong(_columnIndexOfResponseNo).toInt()
          val _tmpColorToken: String
          _tmpColorToken = _stmt.getText(_columnIndexOfColorToken)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = V2ResponseMarkEntity(_tmpThreadKey,_tmpResponseNo,_tmpColorToken,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * MAX over no rows still returns one row holding NULL, so a thread with no marks gives null;
   * with updated_at values 100 and 250 the result is 250.
   */
  protected override suspend fun latestTimestamp(threadKey: Long): Long? {
    val _sql: String = "SELECT MAX(updated_at) FROM response_marks WHERE thread_key = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, threadKey)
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

  /**
   * Builds the IN list with one placeholder per id; three ids give "IN (?,?,?)" inside the
   * subquery.
   */
  public override suspend fun deleteMarksForThreads(threadIds: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n")
    _stringBuilder.append("        DELETE FROM response_marks")
    _stringBuilder.append("\n")
    _stringBuilder.append("        WHERE thread_key IN (")
    _stringBuilder.append("\n")
    _stringBuilder.append("            SELECT thread_key FROM threads")
    _stringBuilder.append("\n")
    _stringBuilder.append("            WHERE source = 'bakusai' AND source_thread_id IN (")
    val _inputSize: Int = threadIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    _stringBuilder.append("        )")
    _stringBuilder.append("\n")
    _stringBuilder.append("    ")
    val _sql: String = _stringBuilder.toString()
    // The whole DELETE runs as a single write in a transaction.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Ids are bound in list order from position 1, matching the placeholder order; a repeated
        // id is simply bound twice.
        for (_item: String in threadIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // One step runs the DELETE; it returns no rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes one mark by primary key; nothing happens if that row does not exist.
   */
  protected override suspend fun delete(threadKey: Long, responseNo: Int): Unit {
    val _sql: String = "DELETE FROM response_marks WHERE thread_key = ? AND response_no = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, threadKey)
        _argIndex = 2
        _stmt.bindLong(_argIndex, responseNo.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed, because every column maps to a Long, an Int or a String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
