/*
 * Implements the favorite-thread DAO on Room. Writes go through two upsert adapters, one for
 * response boundaries and one for thread history. Reads run hand-written SQL over threads,
 * responses, routes, favorites, history and boundaries. The public upsert methods wrap the
 * base-class versions in one suspending transaction, and the protected upserts and lookups are
 * overrides reachable from the base class. Read state is computed in SQL rather than stored: the
 * acknowledged response number in thread_response_boundaries is compared with the larger of the
 * thread's total_responses and its highest stored response number.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import jp.zalvavo.core.database.FavoriteThreadStateEntity
import jp.zalvavo.core.database.ThreadHistoryEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class V2RuntimeFavoriteDao_Impl(
  __db: RoomDatabase,
) : V2RuntimeFavoriteDao() {
  /**
   * The database that every query, transaction and flow in this class runs against; it is assigned
   * once in init and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Tries an INSERT first and, on a primary-key conflict, falls back to the UPDATE keyed on
   * thread_key, so each thread has at most one boundary row.
   */
  private val __upsertAdapterOfV2ThreadResponseBoundaryEntity:
      EntityUpsertAdapter<V2ThreadResponseBoundaryEntity>

  /**
   * Same insert-then-update behaviour as the boundary adapter, keyed on thread_key in
   * thread_history, so a thread keeps one history row whose route and open time are overwritten.
   */
  private val __upsertAdapterOfV2ThreadHistoryEntity: EntityUpsertAdapter<V2ThreadHistoryEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfV2ThreadResponseBoundaryEntity = EntityUpsertAdapter<V2ThreadResponseBoundaryEntity>(object : EntityInsertAdapter<V2ThreadResponseBoundaryEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `thread_response_boundaries` (`thread_key`,`last_acknowledged_response_no`,`updated_at`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: V2ThreadResponseBoundaryEntity) {
        // thread_key is bound first here and reused as the WHERE key in the update adapter, so
        // both halves of the upsert agree on which row is meant.
        statement.bindLong(1, entity.threadKey)
        statement.bindLong(2, entity.lastAcknowledgedResponseNo.toLong())
        val _tmpUpdatedAt: Long? = entity.updatedAt
        // A null updatedAt is stored as SQL NULL, which getThreadState and observeThreadState read
        // back as a null updated_at rather than zero.
        if (_tmpUpdatedAt == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpUpdatedAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<V2ThreadResponseBoundaryEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `thread_response_boundaries` SET `thread_key` = ?,`last_acknowledged_response_no` = ?,`updated_at` = ? WHERE `thread_key` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: V2ThreadResponseBoundaryEntity) {
        statement.bindLong(1, entity.threadKey)
        statement.bindLong(2, entity.lastAcknowledgedResponseNo.toLong())
        val _tmpUpdatedAt: Long? = entity.updatedAt
        if (_tmpUpdatedAt == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpUpdatedAt)
        }
        // The fourth placeholder is the WHERE key, so the update sets thread_key to its own value
        // and in effect changes only the other two columns.
        statement.bindLong(4, entity.threadKey)
      }
    })
    this.__upsertAdapterOfV2ThreadHistoryEntity = EntityUpsertAdapter<V2ThreadHistoryEntity>(object : EntityInsertAdapter<V2ThreadHistoryEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `thread_history` (`thread_key`,`thread_route_key`,`last_opened_at`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: V2ThreadHistoryEntity) {
        statement.bindLong(1, entity.threadKey)
        statement.bindLong(2, entity.threadRouteKey)
        statement.bindLong(3, entity.lastOpenedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<V2ThreadHistoryEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `thread_history` SET `thread_key` = ?,`thread_route_key` = ?,`last_opened_at` = ? WHERE `thread_key` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: V2ThreadHistoryEntity) {
        statement.bindLong(1, entity.threadKey)
        statement.bindLong(2, entity.threadRouteKey)
        statement.bindLong(3, entity.lastOpenedAt)
        // Binds the WHERE key again, so an existing history row for the thread has its route key
        // and last_opened_at replaced.
        statement.bindLong(4, entity.threadKey)
      }
    })
  }

  // Runs the base implementation inside a single transaction.
  public override suspend fun upsertThreadState(state: FavoriteThreadStateEntity): Unit = performInTransactionSuspending(__db) {
    super.upsertThreadState(state)
  }

  /**
   * Same transactional wrapper as upsertThreadState, so whatever the base method writes commits or
   * rolls back as one unit.
   */
  public override suspend fun upsertThreadHistory(history: ThreadHistoryEntity): Unit = performInTransactionSuspending(__db) {
    super.upsertThreadHistory(history)
  }

  /**
   * Overload that forwards a preferred route key, which may be null, to the base method inside one
   * transaction.
   */
  public override suspend fun upsertThreadHistory(history: ThreadHistoryEntity,
      preferredThreadRouteKey: Long?): Unit = performInTransactionSuspending(__db) {
    super.upsertThreadHistory(history, preferredThreadRouteKey)
  }

  /**
   * Opens a writable connection inside a transaction (isReadOnly false, inTransaction true) for
   * the single boundary upsert.
   */
  protected override suspend fun upsertResponseBoundary(boundary: V2ThreadResponseBoundaryEntity):
      Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfV2ThreadResponseBoundaryEntity.upsert(_connection, boundary)
  }

  /**
   * Writable, transactional single upsert of the history row, mirroring upsertResponseBoundary.
   */
  protected override suspend fun upsertHistory(history: V2ThreadHistoryEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfV2ThreadHistoryEntity.upsert(_connection, history)
  }

  /**
   * Counts favorites whose thread reports more responses than are stored locally; e.g.
   * total_responses 120 with 100 rows in responses gives 20 > 0, so it counts, while a null total
   * counts as 0 and is skipped.
   */
  public override suspend fun unreadFavoriteCount(): Int {
    val _sql: String = """
        |
        |        SELECT COUNT(*)
        |        FROM favorite_threads ft
        |        INNER JOIN threads t ON t.thread_key = ft.thread_key
        |        LEFT JOIN (
        |            SELECT thread_key, COUNT(*) AS loaded_count
        |            FROM responses
        |            GROUP BY thread_key
        |        ) rc ON rc.thread_key = t.thread_key
        |        WHERE COALESCE(t.total_responses, 0) - COALESCE(rc.loaded_count, 0) > 0
        |        
        """.trimMargin()
    // Read-only connection without a transaction, since a single SELECT needs no atomic grouping.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) without GROUP BY yields one row, so the zero fallback only applies if step
        // returns no row.
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Builds read state for one thread: with total_responses 50, highest stored response_no 55 and a
   * boundary of 52, it gives last known 55, has_unread true and unread_count 3. A boundary of 60
   * clamps unread_count to 0 and has_unread to false.
   */
  public override suspend fun getThreadState(threadId: String): FavoriteThreadStateEntity? {
    val _sql: String = """
        |
        |        SELECT
        |            t.source_thread_id AS thread_id,
        |            COALESCE(boundary.last_acknowledged_response_no, 0) AS last_read_response_no,
        |            MAX(
        |                COALESCE(t.total_responses, 0),
        |                COALESCE((SELECT MAX(r.response_no) FROM responses r WHERE r.thread_key = t.thread_key), 0)
        |            ) AS last_known_response_no,
        |            CASE
        |                WHEN MAX(
        |                    COALESCE(t.total_responses, 0),
        |                    COALESCE((SELECT MAX(r.response_no) FROM responses r WHERE r.thread_key = t.thread_key), 0)
        |                ) > COALESCE(boundary.last_acknowledged_response_no, 0) THEN 1 ELSE 0
        |            END AS has_unread,
        |            MAX(
        |                MAX(
        |                    COALESCE(t.total_responses, 0),
        |                    COALESCE((SELECT MAX(r.response_no) FROM responses r WHERE r.thread_key = t.thread_key), 0)
        |                ) - COALESCE(boundary.last_acknowledged_response_no, 0),
        |                0
        |            ) AS unread_count,
        |            boundary.updated_at AS updated_at
        |        FROM threads t
        |        LEFT JOIN thread_response_boundaries boundary ON boundary.thread_key = t.thread_key
        |        WHERE t.source = 'bakusai' AND t.source_thread_id = ?
        |        LIMIT 1
        |        
        """.trimMargin()
    // Read-only and non-transactional; the three correlated subqueries run within the one
    // statement.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, threadId)
        val _result: FavoriteThreadStateEntity?
        if (_stmt.step()) {
          val _tmpThread_id: String
          _tmpThread_id = _stmt.getText(0)
          val _tmpLast_read_response_no: Int
          // Response numbers come back as SQLite integers and are narrowed to Int to match the
          // entity fields.
          _tmpLast_read_response_no = _stmt.getLong(1).toInt()
          val _tmpLast_known_response_no: Int
          _tmpLast_known_response_no = _stmt.getLong(2).toInt()
          val _tmpHas_unread: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(3).toInt()
          // The CASE expression yields 1 or 0, and any non-zero value maps to true.
          _tmpHas_unread = _tmp != 0
          val _tmpUnread_count: Int
          _tmpUnread_count = _stmt.getLong(4).toInt()
          val _tmpUpdated_at: Long?
          if (_stmt.isNull(5)) {
            _tmpUpdated_at = null
          } else {
            _tmpUpdated_at = _stmt.getLong(5)
          }
          _result =
              FavoriteThreadStateEntity(_tmpThread_id,_tmpLast_read_response_no,_tmpLast_known_response_no,_tmpHas_unread,_tmpUnread_count,_tmpUpdated_at)
        } else {
          // No thread with this source id gives null rather than a zeroed state.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query and row mapping as getThreadState, but exposed as a Flow that re-queries and emits
   * a fresh value, or null, after writes to the watched tables.
   */
  public override fun observeThreadState(threadId: String): Flow<FavoriteThreadStateEntity?> {
    val _sql: String = """
        |
        |        SELECT
        |            t.source_thread_id AS thread_id,
        |            COALESCE(boundary.last_acknowledged_response_no, 0) AS last_read_response_no,
        |            MAX(
        |                COALESCE(t.total_responses, 0),
        |                COALESCE((SELECT MAX(r.response_no) FROM responses r WHERE r.thread_key = t.thread_key), 0)
        |            ) AS last_known_response_no,
        |            CASE
        |                WHEN MAX(
        |                    COALESCE(t.total_responses, 0),
        |                    COALESCE((SELECT MAX(r.response_no) FROM responses r WHERE r.thread_key = t.thread_key), 0)
        |                ) > COALESCE(boundary.last_acknowledged_response_no, 0) THEN 1 ELSE 0
        |            END AS has_unread,
        |            MAX(
        |                MAX(
        |                    COALESCE(t.total_responses, 0),
        |                    COALESCE((SELECT MAX(r.response_no) FROM responses r WHERE r.thread_key = t.thread_key), 0)
        |                ) - COALESCE(boundary.last_acknowledged_response_no, 0),
        |                0
        |            ) AS unread_count,
        |            boundary.updated_at AS updated_at
        |        FROM threads t
        |        LEFT JOIN thread_response_boundaries boundary ON boundary.thread_key = t.thread_key
        |        WHERE t.source = 'bakusai' AND t.source_thread_id = ?
        |        LIMIT 1
        |        
        """.trimMargin()
    // The watched tables are exactly the three the query reads, so writes to responses, threads or
    // thread_response_boundaries trigger a re-run. inTransaction is false.
    return createFlow(__db, false, arrayOf("responses", "threads", "thread_response_boundaries"))
        { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, threadId)
        val _result: FavoriteThreadStateEntity?
        if (_stmt.step()) {
          val _tmpThread_id: String
          _tmpThread_id = _stmt.getText(0)
          val _tmpLast_read_response_no: Int
          _tmpLast_read_response_no = _stmt.getLong(1).toInt()
          val _tmpLast_known_response_no: Int
          _tmpLast_known_response_no = _stmt.getLong(2).toInt()
          val _tmpHas_unread: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(3).toInt()
          _tmpHas_unread = _tmp != 0
          val _tmpUnread_count: Int
          _tmpUnread_count = _stmt.getLong(4).toInt()
          val _tmpUpdated_at: Long?
          if (_stmt.isNull(5)) {
            _tmpUpdated_at = null
          } else {
            _tmpUpdated_at = _stmt.getLong(5)
          }
          _result =
              FavoriteThreadStateEntity(_tmpThread_id,_tmpLast_read_response_no,_tmpLast_known_response_no,_tmpHas_unread,_tmpUnread_count,_tmpUpdated_at)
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
   * Resolves the thread_key for a source thread id under the fixed source value, or null when no
   * such thread exists.
   */
  protected override suspend fun findThreadKey(threadId: String): Long? {
    val _sql: String = """
        |
        |        SELECT thread_key FROM threads
        |        WHERE source = 'bakusai' AND source_thread_id = ?
        |        LIMIT 1
        |        
        """.trimMargin()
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
   * Picks one route for the thread: first the route equal to the favorite's preferred route, then
   * the one stored in history, then the most recently seen, then the lowest key. With routes 7 and
   * 9, no favorite or history, and 9 seen later, it returns 9.
   */
  protected override suspend fun findHistoryContext(threadId: String): V2RuntimeHistoryContext? {
    val _sql: String = """
        |
        |        SELECT
        |            t.thread_key AS threadKey,
        |            tr.thread_route_key AS threadRouteKey
        |        FROM threads t
        |        INNER JOIN thread_routes tr ON tr.thread_key = t.thread_key
        |        LEFT JOIN favorite_threads ft ON ft.thread_key = t.thread_key
        |        LEFT JOIN thread_history h ON h.thread_key = t.thread_key
        |        WHERE t.source = 'bakusai' AND t.source_thread_id = ?
        |        ORDER BY
        |            CASE WHEN ft.preferred_thread_route_key = tr.thread_route_key THEN 0 ELSE 1 END,
        |            CASE WHEN h.thread_route_key = tr.thread_route_key THEN 0 ELSE 1 END,
        |            tr.last_seen_at DESC,
        |            tr.thread_route_key
        |        LIMIT 1
        |        
        """.trimMargin()
    // Read-only lookup; a thread with no rows in thread_routes is dropped by the INNER JOIN and
    // yields null.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, threadId)
        val _result: V2RuntimeHistoryContext?
        if (_stmt.step()) {
          val _tmpThreadKey: Long
          _tmpThreadKey = _stmt.getLong(0)
          val _tmpThreadRouteKey: Long
          _tmpThreadRouteKey = _stmt.getLong(1)
          _result = V2RuntimeHistoryContext(_tmpThreadKey,_tmpThreadRouteKey)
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
   * Returns a context only when the given route key belongs to this thread, so a route of another
   * thread yields null instead of a mismatched pair.
   */
  protected override suspend fun findHistoryContextByRoute(threadId: String, threadRouteKey: Long):
      V2RuntimeHistoryContext? {
    val _sql: String = """
        |
        |        SELECT
        |            t.thread_key AS threadKey,
        |            tr.thread_route_key AS threadRouteKey
        |        FROM threads t
        |        INNER JOIN thread_routes tr ON tr.thread_key = t.thread_key
        |        WHERE t.source = 'bakusai'
        |          AND t.source_thread_id = ?
        |          AND tr.thread_route_key = ?
        |        LIMIT 1
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, threadId)
        // Placeholders are bound in SQL order: the thread id first, then the route key.
        _argIndex = 2
        _stmt.bindLong(_argIndex, threadRouteKey)
        val _result: V2RuntimeHistoryContext?
        if (_stmt.step()) {
          val _tmpThreadKey: Long
          _tmpThreadKey = _stmt.getLong(0)
          val _tmpThreadRouteKey: Long
          _tmpThreadRouteKey = _stmt.getLong(1)
          _result = V2RuntimeHistoryContext(_tmpThreadKey,_tmpThreadRouteKey)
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
   * Removes the boundary row, and with it the acknowledged position, for a thread. If no thread
   * matches, the subquery yields NULL and the WHERE matches nothing.
   */
  public override suspend fun deleteThreadState(threadId: String) {
    val _sql: String = """
        |
        |        DELETE FROM thread_response_boundaries
        |        WHERE thread_key = (
        |            SELECT thread_key FROM threads
        |            WHERE source = 'bakusai' AND source_thread_id = ?
        |            LIMIT 1
        |        )
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, threadId)
        // A single step executes the DELETE; no result rows are read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The entities in this DAO use no custom type converters, so the list is empty.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
