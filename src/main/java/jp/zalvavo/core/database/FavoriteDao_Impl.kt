/*
 * Stores and reads per-thread favorite read state and thread open history in SQLite through Room.
 * Writes go through the two insert adapters built at construction and run inside a write
 * transaction via performSuspending. Lookups prepare a statement, bind the thread id, map at most
 * one row into a FavoriteThreadStateEntity and close the statement in a finally block. The same
 * row mapping appears twice: once as a one-shot suspend read, and once inside a Flow that Room
 * re-runs whenever the favorite_thread_states table changes.
 */
package jp.zalvavo.core.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class FavoriteDao_Impl(
  __db: RoomDatabase,
) : FavoriteDao {
  private val __db: RoomDatabase

  /**
   * Both adapters are created once in init and reused by every upsert. Each holds an INSERT OR
   * REPLACE statement for its table, so an upsert whose key conflicts with an existing row
   * overwrites that row instead of failing.
   */
  private val __insertAdapterOfFavoriteThreadStateEntity:
      EntityInsertAdapter<FavoriteThreadStateEntity>

  private val __insertAdapterOfThreadHistoryEntity: EntityInsertAdapter<ThreadHistoryEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfFavoriteThreadStateEntity = FavoriteThreadStateInsertAdapter()
    this.__insertAdapterOfThreadHistoryEntity = ThreadHistoryInsertAdapter()
  }

  /**
   * Runs as a write inside a transaction. Because the adapter uses INSERT OR REPLACE, calling this
   * twice with the same key leaves a single row holding the latest values.
   */
  public override suspend fun upsertThreadState(state: FavoriteThreadStateEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFavoriteThreadStateEntity.insert(_connection, state)
  }

  /**
   * Same write path as upsertThreadState but against thread_history, so a repeated upsert with a
   * conflicting key replaces the earlier last_opened_at value.
   */
  public override suspend fun upsertThreadHistory(history: ThreadHistoryEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfThreadHistoryEntity.insert(_connection, history)
  }

  /**
   * Runs read-only and outside a transaction. COUNT(*) always yields exactly one row, so the else
   * branch that returns 0 acts only as a fallback, and the 64-bit count is narrowed to Int with
   * toInt.
   */
  public override suspend fun unreadFavoriteCount(): Int = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT COUNT(*) FROM favorite_thread_states WHERE has_unread = 1")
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

  /**
   * Returns null when no row matches, and LIMIT 1 caps the result at a single row.
   */
  public override suspend fun getThreadState(threadId: String): FavoriteThreadStateEntity? =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM favorite_thread_states WHERE thread_id = ? LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // SQLite parameters are 1-based, so the single ? placeholder takes index 1.
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, threadId)
      // Columns are looked up by name rather than by position, so SELECT * maps correctly whatever
      // the table's column order is. A missing column throws before any row is read.
      val _columnIndexOfThreadId: Int = getColumnIndexOrThrow(_stmt, "thread_id")
      val _columnIndexOfLastReadResponseNo: Int = getColumnIndexOrThrow(_stmt, "last_read_response_no")
      val _columnIndexOfLastKnownResponseNo: Int = getColumnIndexOrThrow(_stmt, "last_known_response_no")
      val _columnIndexOfHasUnread: Int = getColumnIndexOrThrow(_stmt, "has_unread")
      val _columnIndexOfUnreadCount: Int = getColumnIndexOrThrow(_stmt, "unread_count")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
      val _result: FavoriteThreadStateEntity?
      if (_stmt.step()) {
        val _tmpThreadId: String
        _tmpThreadId = _stmt.getText(_columnIndexOfThreadId)
        val _tmpLastReadResponseNo: Int
        _tmpLastReadResponseNo = _stmt.getLong(_columnIndexOfLastReadResponseNo).toInt()
        val _tmpLastKnownResponseNo: Int
        _tmpLastKnownResponseNo = _stmt.getLong(_columnIndexOfLastKnownResponseNo).toInt()
        val _tmpHasUnread: Boolean
        val _tmp: Int
        // has_unread is stored as an integer, and any non-zero value maps to true: 1 gives true
        // and 0 gives false.
        _tmp = _stmt.getLong(_columnIndexOfHasUnread).toInt()
        _tmpHasUnread = _tmp != 0
        val _tmpUnreadCount: Int
        _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
        val _tmpUpdatedAt: Long?
        if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null
        } else {
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
        }
        _result = FavoriteThreadStateEntity(_tmpThreadId,_tmpLastReadResponseNo,_tmpLastKnownResponseNo,_tmpHasUnread,_tmpUnreadCount,_tmpUpdatedAt)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Builds a Flow instead of querying right away. Room runs the block when the Flow is collected
   * and again each time favorite_thread_states is invalidated, and each run emits the mapped row
   * or null. The false argument keeps the query outside a transaction.
   */
  public override fun observeThreadState(threadId: String): Flow<FavoriteThreadStateEntity?> {
    val _sql: String = "SELECT * FROM favorite_thread_states WHERE thread_id = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("favorite_thread_states"), {
      _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, threadId)
        val _columnIndexOfThreadId: Int = getColumnIndexOrThrow(_stmt, "thread_id")
        val _columnIndexOfLastReadResponseNo: Int =
            getColumnIndexOrThrow(_stmt, "last_read_response_no")
        val _columnIndexOfLastKnownResponseNo: Int =
            getColumnIndexOrThrow(_stmt, "last_known_response_no")
        val _columnIndexOfHasUnread: Int = getColumnIndexOrThrow(_stmt, "has_unread")
        val _columnIndexOfUnreadCount: Int = getColumnIndexOrThrow(_stmt, "unread_count")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: FavoriteThreadStateEntity?
        if (_stmt.step()) {
          val _tmpThreadId: String
          _tmpThreadId = _stmt.getText(_columnIndexOfThreadId)
          val _tmpLastReadResponseNo: Int
          _tmpLastReadResponseNo = _stmt.getLong(_columnIndexOfLastReadResponseNo).toInt()
          val _tmpLastKnownResponseNo: Int
          _tmpLastKnownResponseNo = _stmt.getLong(_columnIndexOfLastKnownResponseNo).toInt()
          val _tmpHasUnread: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfHasUnread).toInt()
          _tmpHasUnread = _tmp != 0
          val _tmpUnreadCount: Int
          _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
          val _tmpUpdatedAt: Long?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null
          } else {
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          }
          _result = FavoriteThreadStateEntity(_tmpThreadId,_tmpLastReadResponseNo,_tmpLastKnownResponseNo,_tmpHasUnread,_tmpUnreadCount,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * Runs as a write inside a transaction. One step executes the DELETE, and when no row has this
   * thread_id nothing is removed and no error is raised.
   */
  public override suspend fun deleteThreadState(threadId: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM favorite_thread_states WHERE thread_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, threadId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Reports that this DAO needs no type converters, since every column binds directly as text,
     * an integer or a long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
