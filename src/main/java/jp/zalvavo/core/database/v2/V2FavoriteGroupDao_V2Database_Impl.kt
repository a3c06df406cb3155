/*
 * Stores and reads favorite-thread groups, the board-to-group assignments, and the favorite
 * threads themselves, all through one RoomDatabase. A favorite thread belongs to a group only
 * indirectly: its thread row names a board, and that board's row in favorite_thread_group_boards
 * names the group. Every group-level count and listing therefore joins favorite_threads to threads
 * to favorite_thread_group_boards. Writes run through performSuspending as non-read-only
 * transactions and return a row id or a changed-row count, while one-shot reads run read-only
 * outside a transaction. The observe methods return Flows from createFlow that rerun their query
 * whenever a listed table changes, and the backup read plus the getBackupBoardRouteContext
 * overloads move board assignments between keys and source, board id and URL values.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Builds its three entity adapters once in init and reuses them on every call. Every other
 * statement is prepared inside its method and closed in a finally block, so an exception thrown
 * while stepping or reading still releases the statement.
 */
public class V2FavoriteGroupDao_V2Database_Impl(
  __db: RoomDatabase,
) : V2FavoriteGroupDao {
  /**
   * Statement builder for group rows, used only by insertGroup. The query it holds treats a key of
   * 0 specially; see the query in init.
   */
  private val __insertAdapterOfV2FavoriteThreadGroupEntity:
      EntityInsertAdapter<V2FavoriteThreadGroupEntity>

  /**
   * Statement builder for favorite thread rows, used only by insertFavoriteThread. It uses INSERT
   * OR REPLACE, so adding a thread that conflicts with an existing row overwrites that row,
   * added_at included.
   */
  private val __insertAdapterOfV2FavoriteThreadEntity:
      EntityInsertAdapter<V2FavoriteThreadEntity>

  /**
   * Database every call runs against. performSuspending uses it to obtain a connection and
   * transaction, and createFlow also uses it to watch the listed tables for changes.
   */
  private val __db: RoomDatabase

  /**
   * Pairs an insert with an update for favorite_thread_group_boards. The update half finds its row
   * by board_key, so board_key is what identifies the assignment that an upsert rewrites.
   */
  private val __upsertAdapterOfV2FavoriteThreadGroupBoardEntity:
      EntityUpsertAdapter<V2FavoriteThreadGroupBoardEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfV2FavoriteThreadGroupEntity = object :
        EntityInsertAdapter<V2FavoriteThreadGroupEntity>() {
      // nullif(?, 0) stores a bound key of 0 as NULL, so an entity built with key 0 leaves the key
      // for the table to fill in. Any other key is written as given, and OR REPLACE then
      // overwrites a row it conflicts with instead of failing.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `favorite_thread_groups` (`favorite_group_key`,`name`,`sort_order`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?)"

      // Bind positions must follow the column order in createQuery: 1 is the key, 2 the name, and
      // 3 to 5 the numbers. sortOrder is an Int and is widened to Long because bindLong takes
      // 64-bit integers.
      protected override fun bind(statement: SQLiteStatement, entity: V2FavoriteThreadGroupEntity) {
        statement.bindLong(1, entity.favoriteGroupKey)
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.sortOrder.toLong())
        statement.bindLong(4, entity.createdAt)
        statement.bindLong(5, entity.updatedAt)
      }
    }
    this.__insertAdapterOfV2FavoriteThreadEntity = object :
        EntityInsertAdapter<V2FavoriteThreadEntity>() {
      // OR REPLACE makes re-adding a favorite overwrite the old row.
      // deleteFavoriteThreadIfAddedAtMatches relies on this, because a re-add changes added_at.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `favorite_threads` (`thread_key`,`preferred_thread_route_key`,`added_at`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: V2FavoriteThreadEntity) {
        statement.bindLong(1, entity.threadKey)
        statement.bindLong(2, entity.preferredThreadRouteKey)
        statement.bindLong(3, entity.addedAt)
      }
    }
    this.__upsertAdapterOfV2FavoriteThreadGroupBoardEntity =
        EntityUpsertAdapter<V2FavoriteThreadGroupBoardEntity>(object :
        EntityInsertAdapter<V2FavoriteThreadGroupBoardEntity>() {
      // Plain INSERT with no conflict clause. When it fails on a conflicting row,
      // EntityUpsertAdapter runs the UPDATE defined below with the same entity.
      protected override fun createQuery(): String = "INSERT INTO `favorite_thread_group_boards` (`board_key`,`favorite_group_key`,`preferred_board_route_key`,`assigned_at`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement,
          entity: V2FavoriteThreadGroupBoardEntity) {
        statement.bindLong(1, entity.boardKey)
        statement.bindLong(2, entity.favoriteGroupKey)
        statement.bindLong(3, entity.preferredBoardRouteKey)
        statement.bindLong(4, entity.assignedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<V2FavoriteThreadGroupBoardEntity>() {
      // Rewrites all four columns, board_key included, on the row found by that same board_key, so
      // board_key is set to the value it already has.
      protected override fun createQuery(): String = "UPDATE `favorite_thread_group_boards` SET `board_key` = ?,`favorite_group_key` = ?,`preferred_board_route_key` = ?,`assigned_at` = ? WHERE `board_key` = ?"

      protected override fun bind(statement: SQLiteStatement,
          entity: V2FavoriteThreadGroupBoardEntity) {
        statement.bindLong(1, entity.boardKey)
        statement.bindLong(2, entity.favoriteGroupKey)
        statement.bindLong(3, entity.preferredBoardRouteKey)
        statement.bindLong(4, entity.assignedAt)
        // Position 5 is the WHERE clause's board_key. It is bound from the same field as position
        // 1, which keeps the update on the entity's own board.
        statement.bindLong(5, entity.boardKey)
      }
    })
  }

  /**
   * Runs a single insert inside a write transaction and returns the row id SQLite reports for it.
   * The result comes from the insert itself, not from the entity, because a key of 0 is replaced
   * by NULL in the statement.
   */
  public override suspend fun insertGroup(group: V2FavoriteThreadGroupEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfV2FavoriteThreadGroupEntity.insertAndReturnId(_connection,
        group)
    _result
  }

  /**
   * Write transaction around one insert. Re-adding a thread that is already a favorite replaces
   * the earlier row, so its preferred route and added_at become the values passed here.
   */
  public override suspend fun insertFavoriteThread(favorite: V2FavoriteThreadEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2FavoriteThreadEntity.insert(_connection, favorite)
  }

  /**
   * Inserts the board's assignment. If the insert hits a conflicting row, the row with the same
   * board_key is updated to the new group, route and time, so calling this twice for one board
   * rewrites rather than fails.
   */
  public override suspend fun upsertBoardAssignment(assignment: V2FavoriteThreadGroupBoardEntity):
      Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfV2FavoriteThreadGroupBoardEntity.upsert(_connection, assignment)
  }

  /**
   * Emits one summary row per group, ordered by sort_order, and emits again whenever one of the
   * five listed tables changes. Each row carries the group's favorite-thread count and its total
   * unread responses, both gathered through the boards assigned to that group.
   */
  public override fun observeGroupSummaries(): Flow<List<V2FavoriteGroupSummaryRow>> {
    // COUNT(ft.thread_key) skips rows where no favorite matched, so non-favorite threads on an
    // assigned board add nothing, and the CASE gives them 0 unread. Per favorite, unread is
    // total_responses minus loaded responses, floored at 0, with NULLs read as 0. Example: board A
    // in group G has favorites T1 (total 120, 100 loaded) and T2 (total 30, 30 loaded), plus
    // non-favorite T3, giving threadCount 2 and unreadCount 20. A group with no boards still
    // appears, with 0 and 0.
    val _sql: String = """
        |
        |        SELECT
        |            g.favorite_group_key AS favoriteGroupKey,
        |            g.name AS name,
        |            g.sort_order AS sortOrder,
        |            COUNT(ft.thread_key) AS threadCount,
        |            COALESCE(SUM(
        |                CASE
        |                    WHEN ft.thread_key IS NULL THEN 0
        |                    WHEN COALESCE(t.total_responses, 0) - COALESCE(rc.loaded_count, 0) > 0
        |                        THEN COALESCE(t.total_responses, 0) - COALESCE(rc.loaded_count, 0)
        |                    ELSE 0
        |                END
        |            ), 0) AS unreadCount
        |        FROM favorite_thread_groups g
        |        LEFT JOIN favorite_thread_group_boards ga
        |            ON ga.favorite_group_key = g.favorite_group_key
        |        LEFT JOIN threads t ON t.board_key = ga.board_key
        |        LEFT JOIN favorite_threads ft ON ft.thread_key = t.thread_key
        |        LEFT JOIN (
        |            SELECT thread_key, COUNT(*) AS loaded_count
        |            FROM responses
        |            GROUP BY thread_key
        |        ) rc ON rc.thread_key = t.thread_key
        |        GROUP BY g.favorite_group_key, g.name, g.sort_order
        |        ORDER BY g.sort_order ASC
        |        
        """.trimMargin()
    // These table names drive re-emission: a change to any of them reruns the query. A table added
    // to the SQL must also be added here, or changes to it will not refresh the Flow.
    return createFlow(__db, false, arrayOf("favorite_thread_groups", "favorite_thread_group_boards",
        "threads", "favorite_threads", "responses")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The SQL aliases its columns in a fixed order, so indexes 0 to 4 are used directly
        // instead of looked up by name. Reordering the SELECT list requires changing these to
        // match.
        val _columnIndexOfFavoriteGroupKey: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfSortOrder: Int = 2
        val _columnIndexOfThreadCount: Int = 3
        val _columnIndexOfUnreadCount: Int = 4
        val _result: MutableList<V2FavoriteGroupSummaryRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: V2FavoriteGroupSummaryRow
          val _tmpFavoriteGroupKey: Long
          _tmpFavoriteGroupKey = _stmt.getLong(_columnIndexOfFavoriteGroupKey)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSortOrder: Int
          // SQLite returns integers as 64-bit values. sortOrder and the two counts are narrowed to
          // Int to fit the row type.
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpThreadCount: Int
          _tmpThreadCount = _stmt.getLong(_columnIndexOfThreadCount).toInt()
          val _tmpUnreadCount: Int
          _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
          _item =
              V2FavoriteGroupSummaryRow(favoriteGroupKey = _tmpFavoriteGroupKey, name = _tmpName,
              sortOrder = _tmpSortOrder, threadCount = _tmpThreadCount, unreadCount =
              _tmpUnreadCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads every group ordered by sort_order in a read-only call outside a transaction. The SELECT
   * lists each column explicitly, so the reader uses fixed indexes 0 to 4 rather than name
   * lookups.
   */
  public override suspend fun getGroups(): List<V2FavoriteThreadGroupEntity> {
    val _sql: String =
        "SELECT `favorite_thread_groups`.`favorite_group_key` AS `favorite_group_key`, `favorite_thread_groups`.`name` AS `name`, `favorite_thread_groups`.`sort_order` AS `sort_order`, `favorite_thread_groups`.`created_at` AS `created_at`, `favorite_thread_groups`.`updated_at` AS `updated_at` FROM favorite_thread_groups ORDER BY sort_order ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfFavoriteGroupKey: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfSortOrder: Int = 2
        val _columnIndexOfCreatedAt: Int = 3
        val _columnIndexOfUpdatedAt: Int = 4
        val _result: MutableList<V2FavoriteThreadGroupEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: V2FavoriteThreadGroupEntity
          val _tmpFavoriteGroupKey: Long
          _tmpFavoriteGroupKey = _stmt.getLong(_columnIndexOfFavoriteGroupKey)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = V2FavoriteThreadGroupEntity(favoriteGroupKey = _tmpFavoriteGroupKey, name =
              _tmpName, sortOrder = _tmpSortOrder, createdAt = _tmpCreatedAt, updatedAt =
              _tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists each board assignment by source, source_board_id and the preferred route's URL rather
   * than by keys. These are the same values the getBackupBoardRouteContext overloads take to find
   * keys again.
   */
  public override suspend fun getBoardAssignmentBackups(): List<V2FavoriteGroupBoardBackupRow> {
    // Every join is INNER, so an assignment whose group, board or matching route row is missing is
    // left out. The route join also requires the route's board_key to equal the assignment's, so a
    // route from a different board does not match. Rows are ordered by group sort_order, then
    // source, then source board id.
    val _sql: String = """
        |
        |        SELECT
        |            ga.favorite_group_key AS favoriteGroupKey,
        |            b.source AS source,
        |            b.source_board_id AS sourceBoardId,
        |            br.source_url AS preferredBoardSourceUrl,
        |            ga.assigned_at AS assignedAt
        |        FROM favorite_thread_group_boards ga
        |        INNER JOIN favorite_thread_groups g ON g.favorite_group_key = ga.favorite_group_key
        |        INNER JOIN boards b ON b.board_key = ga.board_key
        |        INNER JOIN board_routes br
        |            ON br.board_route_key = ga.preferred_board_route_key
        |           AND br.board_key = ga.board_key
        |        ORDER BY g.sort_order ASC, b.source ASC, b.source_board_id ASC
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfFavoriteGroupKey: Int = 0
        val _columnIndexOfSource: Int = 1
        val _columnIndexOfSourceBoardId: Int = 2
        val _columnIndexOfPreferredBoardSourceUrl: Int = 3
        val _columnIndexOfAssignedAt: Int = 4
        val _result: MutableList<V2FavoriteGroupBoardBackupRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: V2FavoriteGroupBoardBackupRow
          val _tmpFavoriteGroupKey: Long
          _tmpFavoriteGroupKey = _stmt.getLong(_columnIndexOfFavoriteGroupKey)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpSourceBoardId: String
          _tmpSourceBoardId = _stmt.getText(_columnIndexOfSourceBoardId)
          val _tmpPreferredBoardSourceUrl: String
          _tmpPreferredBoardSourceUrl = _stmt.getText(_columnIndexOfPreferredBoardSourceUrl)
          val _tmpAssignedAt: Long
          _tmpAssignedAt = _stmt.getLong(_columnIndexOfAssignedAt)
          _item =
              V2FavoriteGroupBoardBackupRow(favoriteGroupKey = _tmpFavoriteGroupKey, source =
              _tmpSource, sourceBoardId = _tmpSourceBoardId, preferredBoardSourceUrl =
              _tmpPreferredBoardSourceUrl, assignedAt = _tmpAssignedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one group by key and returns null when no row matches. SELECT * returns columns in
   * table order, so each index is found by name with getColumnIndexOrThrow, which fails the call
   * if a column is absent.
   */
  public override suspend fun getGroup(groupKey: Long): V2FavoriteThreadGroupEntity? {
    val _sql: String = "SELECT * FROM favorite_thread_groups WHERE favorite_group_key = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The only parameter is the key in the WHERE clause, bound at position 1.
        _stmt.bindLong(_argIndex, groupKey)
        val _columnIndexOfFavoriteGroupKey: Int = getColumnIndexOrThrow(_stmt, "favorite_group_key")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: V2FavoriteThreadGroupEntity?
        if (_stmt.step()) {
          val _tmpFavoriteGroupKey: Long
          _tmpFavoriteGroupKey = _stmt.getLong(_columnIndexOfFavoriteGroupKey)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = V2FavoriteThreadGroupEntity(favoriteGroupKey = _tmpFavoriteGroupKey, name =
              _tmpName, sortOrder = _tmpSortOrder, createdAt = _tmpCreatedAt, updatedAt =
              _tmpUpdatedAt)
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
   * Exact name match on favorite_thread_groups. LIMIT 1 keeps a single row even if several groups
   * share the name, and with no ORDER BY, which one is returned is not fixed. No match returns
   * null.
   */
  public override suspend fun findGroupByName(name: String): V2FavoriteThreadGroupEntity? {
    val _sql: String = "SELECT * FROM favorite_thread_groups WHERE name = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        val _columnIndexOfFavoriteGroupKey: Int = getColumnIndexOrThrow(_stmt, "favorite_group_key")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: V2FavoriteThreadGroupEntity?
        if (_stmt.step()) {
          val _tmpFavoriteGroupKey: Long
          _tmpFavoriteGroupKey = _stmt.getLong(_columnIndexOfFavoriteGroupKey)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = V2FavoriteThreadGroupEntity(favoriteGroupKey = _tmpFavoriteGroupKey, name =
              _tmpName, sortOrder = _tmpSortOrder, createdAt = _tmpCreatedAt, updatedAt =
              _tmpUpdatedAt)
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
   * Counts all groups. COUNT(*) always yields one row, so the else branch returning 0 is only a
   * fallback.
   */
  public override suspend fun countGroups(): Int {
    val _sql: String = "SELECT COUNT(*) FROM favorite_thread_groups"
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

  /**
   * MAX over an empty table gives NULL, and COALESCE turns it into 0. As a result, an empty table
   * and a table whose largest sort_order is 0 both return 0.
   */
  public override suspend fun maxSortOrder(): Int {
    val _sql: String = "SELECT COALESCE(MAX(sort_order), 0) FROM favorite_thread_groups"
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

  /**
   * Counts favorites whose thread is on a board assigned to groupKey. Favorites whose thread row
   * is missing, or whose board has no assignment, are not counted. The same join forms the
   * subquery in findFirstGroupWithCapacity, so a change to one should be made in both.
   */
  public override suspend fun countFavoriteThreads(groupKey: Long): Int {
    val _sql: String = """
        |
        |        SELECT COUNT(*)
        |        FROM favorite_threads ft
        |        INNER JOIN threads t ON t.thread_key = ft.thread_key
        |        INNER JOIN favorite_thread_group_boards ga ON ga.board_key = t.board_key
        |        WHERE ga.favorite_group_key = ?
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, groupKey)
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

  /**
   * Returns the lowest-sort_order group that holds fewer favorites than capacity, counted the way
   * countFavoriteThreads counts them, or null if every group is at or over it. Example: with
   * capacity 50, group 1 at 50 and group 2 at 12, group 2 is returned. A capacity of 0 or less
   * never matches, because a count cannot be below 0.
   */
  public override suspend fun findFirstGroupWithCapacity(capacity: Int): V2FavoriteThreadGroupEntity? {
    val _sql: String = """
        |
        |        SELECT g.*
        |        FROM favorite_thread_groups g
        |        WHERE (
        |            SELECT COUNT(*)
        |            FROM favorite_threads ft
        |            INNER JOIN threads t ON t.thread_key = ft.thread_key
        |            INNER JOIN favorite_thread_group_boards ga ON ga.board_key = t.board_key
        |            WHERE ga.favorite_group_key = g.favorite_group_key
        |        ) < ?
        |        ORDER BY g.sort_order ASC
        |        LIMIT 1
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // capacity is widened to Long for bindLong; the comparison is the strict < in the SQL.
        _stmt.bindLong(_argIndex, capacity.toLong())
        val _columnIndexOfFavoriteGroupKey: Int = getColumnIndexOrThrow(_stmt, "favorite_group_key")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: V2FavoriteThreadGroupEntity?
        if (_stmt.step()) {
          val _tmpFavoriteGroupKey: Long
          _tmpFavoriteGroupKey = _stmt.getLong(_columnIndexOfFavoriteGroupKey)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = V2FavoriteThreadGroupEntity(favoriteGroupKey = _tmpFavoriteGroupKey, name =
              _tmpName, sortOrder = _tmpSortOrder, createdAt = _tmpCreatedAt, updatedAt =
              _tmpUpdatedAt)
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
   * Returns the assignment row for one board, or null when the board is in no group. Columns are
   * located by name because the query uses SELECT *.
   */
  public override suspend fun getBoardAssignment(boardKey: Long): V2FavoriteThreadGroupBoardEntity? {
    val _sql: String = "SELECT * FROM favorite_thread_group_boards WHERE board_key = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, boardKey)
        val _columnIndexOfBoardKey: Int = getColumnIndexOrThrow(_stmt, "board_key")
        val _columnIndexOfFavoriteGroupKey: Int = getColumnIndexOrThrow(_stmt, "favorite_group_key")
        val _columnIndexOfPreferredBoardRouteKey: Int = getColumnIndexOrThrow(_stmt,
            "preferred_board_route_key")
        val _columnIndexOfAssignedAt: Int = getColumnIndexOrThrow(_stmt, "assigned_at")
        val _result: V2FavoriteThreadGroupBoardEntity?
        if (_stmt.step()) {
          val _tmpBoardKey: Long
          _tmpBoardKey = _stmt.getLong(_columnIndexOfBoardKey)
          val _tmpFavoriteGroupKey: Long
          _tmpFavoriteGroupKey = _stmt.getLong(_columnIndexOfFavoriteGroupKey)
          val _tmpPreferredBoardRouteKey: Long
          _tmpPreferredBoardRouteKey = _stmt.getLong(_columnIndexOfPreferredBoardRouteKey)
          val _tmpAssignedAt: Long
          _tmpAssignedAt = _stmt.getLong(_columnIndexOfAssignedAt)
          _result = V2FavoriteThreadGroupBoardEntity(boardKey = _tmpBoardKey, favoriteGroupKey =
              _tmpFavoriteGroupKey, preferredBoardRouteKey = _tmpPreferredBoardRouteKey, assignedAt
              = _tmpAssignedAt)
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
   * Finds a board and route by exact source, source_board_id and route URL. No match, including a
   * URL that no longer exists for that board, returns null. With no ORDER BY, LIMIT 1 keeps
   * whichever matching row is read first.
   */
  public override suspend fun getBackupBoardRouteContext(
    source: String,
    sourceBoardId: String,
    sourceUrl: String,
  ): V2BoardRouteContextRow? {
    // The three parameters are bound in the order the WHERE clause lists them: source, then board
    // id, then URL.
    val _sql: String = """
        |
        |        SELECT br.board_key AS boardKey, br.board_route_key AS boardRouteKey
        |        FROM boards b
        |        INNER JOIN board_routes br ON br.board_key = b.board_key
        |        WHERE b.source = ?
        |          AND b.source_board_id = ?
        |          AND br.source_url = ?
        |        LIMIT 1
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, source)
        _argIndex = 2
        _stmt.bindText(_argIndex, sourceBoardId)
        _argIndex = 3
        _stmt.bindText(_argIndex, sourceUrl)
        val _columnIndexOfBoardKey: Int = 0
        val _columnIndexOfBoardRouteKey: Int = 1
        val _result: V2BoardRouteContextRow?
        if (_stmt.step()) {
          val _tmpBoardKey: Long
          _tmpBoardKey = _stmt.getLong(_columnIndexOfBoardKey)
          val _tmpBoardRouteKey: Long
          _tmpBoardRouteKey = _stmt.getLong(_columnIndexOfBoardRouteKey)
          _result = V2BoardRouteContextRow(boardKey = _tmpBoardKey, boardRouteKey =
              _tmpBoardRouteKey)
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
   * Same lookup without a URL: it chooses among all routes of the board. Available routes come
   * first, then the most recently seen, then the lowest route key. Example: routes 7 (available,
   * seen at 100) and 3 (unavailable, seen at 200) pick 7. Returns null only when the board is
   * unknown or has no routes.
   */
  public override suspend fun getBackupBoardRouteContext(source: String, sourceBoardId: String):
      V2BoardRouteContextRow? {
    val _sql: String = """
        |
        |        SELECT br.board_key AS boardKey, br.board_route_key AS boardRouteKey
        |        FROM boards b
        |        INNER JOIN board_routes br ON br.board_key = b.board_key
        |        WHERE b.source = ?
        |          AND b.source_board_id = ?
        |        ORDER BY br.is_available DESC, br.last_seen_at DESC, br.board_route_key ASC
        |        LIMIT 1
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, source)
        _argIndex = 2
        _stmt.bindText(_argIndex, sourceBoardId)
        val _columnIndexOfBoardKey: Int = 0
        val _columnIndexOfBoardRouteKey: Int = 1
        val _result: V2BoardRouteContextRow?
        if (_stmt.step()) {
          val _tmpBoardKey: Long
          _tmpBoardKey = _stmt.getLong(_columnIndexOfBoardKey)
          val _tmpBoardRouteKey: Long
          _tmpBoardRouteKey = _stmt.getLong(_columnIndexOfBoardRouteKey)
          _result = V2BoardRouteContextRow(boardKey = _tmpBoardKey, boardRouteKey =
              _tmpBoardRouteKey)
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
   * Counts the boards assigned to a group, whether or not those boards have favorite threads; an
   * unknown key gives 0.
   */
  public override suspend fun countBoardAssignments(groupKey: Long): Int {
    val _sql: String =
        "SELECT COUNT(*) FROM favorite_thread_group_boards WHERE favorite_group_key = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, groupKey)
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

  /**
   * Counts favorites on one board regardless of any group assignment. A board that is not assigned
   * can therefore report a count that countFavoriteThreads does not include.
   */
  public override suspend fun countFavoriteThreadsForBoard(boardKey: Long): Int {
    val _sql: String = """
        |
        |        SELECT COUNT(*)
        |        FROM favorite_threads ft
        |        INNER JOIN threads t ON t.thread_key = ft.thread_key
        |        WHERE t.board_key = ?
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, boardKey)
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

  /**
   * Looks up the favorite row for one thread by name-resolved columns and returns null when the
   * thread is not a favorite.
   */
  public override suspend fun getFavoriteThread(threadKey: Long): V2FavoriteThreadEntity? {
    val _sql: String = "SELECT * FROM favorite_threads WHERE thread_key = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, threadKey)
        val _columnIndexOfThreadKey: Int = getColumnIndexOrThrow(_stmt, "thread_key")
        val _columnIndexOfPreferredThreadRouteKey: Int = getColumnIndexOrThrow(_stmt,
            "preferred_thread_route_key")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "added_at")
        val _result: V2FavoriteThreadEntity?
        if (_stmt.step()) {
          val _tmpThreadKey: Long
          _tmpThreadKey = _stmt.getLong(_columnIndexOfThreadKey)
          val _tmpPreferredThreadRouteKey: Long
          _tmpPreferredThreadRouteKey = _stmt.getLong(_columnIndexOfPreferredThreadRouteKey)
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          _result = V2FavoriteThreadEntity(threadKey = _tmpThreadKey, preferredThreadRouteKey =
              _tmpPreferredThreadRouteKey, addedAt = _tmpAddedAt)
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
   * Both keys must match the same thread_routes row, so a route key belonging to another thread
   * returns null rather than that route. The row also gives the board and board route the thread
   * route points at.
   */
  public override suspend fun getThreadRouteContext(threadKey: Long, threadRouteKey: Long):
      V2ThreadRouteContextRow? {
    val _sql: String = """
        |
        |        SELECT
        |            tr.thread_key AS threadKey,
        |            tr.board_key AS boardKey,
        |            tr.thread_route_key AS threadRouteKey,
        |            tr.board_route_key AS boardRouteKey
        |        FROM thread_routes tr
        |        WHERE tr.thread_key = ?
        |          AND tr.thread_route_key = ?
        |        LIMIT 1
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, threadKey)
        _argIndex = 2
        _stmt.bindLong(_argIndex, threadRouteKey)
        val _columnIndexOfThreadKey: Int = 0
        val _columnIndexOfBoardKey: Int = 1
        val _columnIndexOfThreadRouteKey: Int = 2
        val _columnIndexOfBoardRouteKey: Int = 3
        val _result: V2ThreadRouteContextRow?
        if (_stmt.step()) {
          val _tmpThreadKey: Long
          _tmpThreadKey = _stmt.getLong(_columnIndexOfThreadKey)
          val _tmpBoardKey: Long
          _tmpBoardKey = _stmt.getLong(_columnIndexOfBoardKey)
          val _tmpThreadRouteKey: Long
          _tmpThreadRouteKey = _stmt.getLong(_columnIndexOfThreadRouteKey)
          val _tmpBoardRouteKey: Long
          _tmpBoardRouteKey = _stmt.getLong(_columnIndexOfBoardRouteKey)
          _result = V2ThreadRouteContextRow(threadKey = _tmpThreadKey, boardKey = _tmpBoardKey,
              threadRouteKey = _tmpThreadRouteKey, boardRouteKey = _tmpBoardRouteKey)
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
   * Confirms a route belongs to the given board: both keys must match one board_routes row,
   * otherwise the result is null. On success the result only echoes the two keys back.
   */
  public override suspend fun getBoardRouteContext(boardKey: Long, boardRouteKey: Long):
      V2BoardRouteContextRow? {
    val _sql: String = """
        |
        |        SELECT board_key AS boardKey, board_route_key AS boardRouteKey
        |        FROM board_routes
        |        WHERE board_key = ? AND board_route_key = ?
        |        LIMIT 1
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, boardKey)
        _argIndex = 2
        _stmt.bindLong(_argIndex, boardRouteKey)
        val _columnIndexOfBoardKey: Int = 0
        val _columnIndexOfBoardRouteKey: Int = 1
        val _result: V2BoardRouteContextRow?
        if (_stmt.step()) {
          val _tmpBoardKey: Long
          _tmpBoardKey = _stmt.getLong(_columnIndexOfBoardKey)
          val _tmpBoardRouteKey: Long
          _tmpBoardRouteKey = _stmt.getLong(_columnIndexOfBoardRouteKey)
          _result = V2BoardRouteContextRow(boardKey = _tmpBoardKey, boardRouteKey =
              _tmpBoardRouteKey)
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
   * Emits favorite threads with display fields and read state, newest favorite first, with
   * thread_key descending as the tie-break. A null groupKey lists favorites from every group; a
   * key limits the list to that group's boards. Emits again when any of the six listed tables
   * changes.
   */
  public override fun observeFavoriteThreads(groupKey: Long?): Flow<List<V2FavoriteThreadRow>> {
    // All joins but the response counts are INNER, so a favorite appears only if its thread,
    // board, board assignment, and preferred route for that same thread all exist. unreadCount
    // uses the same floored difference as the group summary, and hasUnread is 1 exactly when it is
    // above 0. isFullFetched is 1 when either the loaded count or the highest response_no reaches
    // 1000.
    val _sql: String = """
        |
        |        SELECT
        |            ga.favorite_group_key AS favoriteGroupKey,
        |            ft.thread_key AS threadKey,
        |            t.board_key AS boardKey,
        |            t.source_thread_id AS sourceThreadId,
        |            b.source_board_id AS sourceBoardId,
        |            ft.preferred_thread_route_key AS preferredThreadRouteKey,
        |            tr.source_url AS sourceUrl,
        |            b.canonical_name AS boardName,
        |            t.title AS title,
        |            CASE
        |                WHEN COALESCE(t.total_responses, 0) - COALESCE(rc.loaded_count, 0) > 0
        |                    THEN COALESCE(t.total_responses, 0) - COALESCE(rc.loaded_count, 0)
        |                ELSE 0
        |            END AS unreadCount,
        |            CASE
        |                WHEN COALESCE(t.total_responses, 0) - COALESCE(rc.loaded_count, 0) > 0 THEN 1
        |                ELSE 0
        |            END AS hasUnread,
        |            CASE
        |                WHEN COALESCE(rc.loaded_count, 0) >= 1000 OR COALESCE(rc.max_response_no, 0) >= 1000 THEN 1
        |                ELSE 0
        |            END AS isFullFetched,
        |            t.last_updated_at_raw AS lastUpdatedAtRaw,
        |            t.last_fetched_at AS lastFetchedAt,
        |            ft.added_at AS favoriteAddedAt
        |        FROM favorite_threads ft
        |        INNER JOIN threads t ON t.thread_key = ft.thread_key
        |        INNER JOIN boards b ON b.board_key = t.board_key
        |        INNER JOIN favorite_thread_group_boards ga ON ga.board_key = t.board_key
        |        INNER JOIN thread_routes tr
        |            ON tr.thread_route_key = ft.preferred_thread_route_key
        |           AND tr.thread_key = ft.thread_key
        |        LEFT JOIN (
        |            SELECT thread_key, COUNT(*) AS loaded_count, MAX(response_no) AS max_response_no
        |            FROM responses
        |            GROUP BY thread_key
        |        ) rc ON rc.thread_key = t.thread_key
        |        WHERE ? IS NULL OR ga.favorite_group_key = ?
        |        ORDER BY ft.added_at DESC, ft.thread_key DESC
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("favorite_threads", "threads", "boards",
        "favorite_thread_group_boards", "thread_routes", "responses")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The WHERE clause reads the parameter twice, so it is bound at both positions. NULL makes
        // "? IS NULL" true and keeps every row. A key makes the first test false and the second
        // filter by group.
        if (groupKey == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, groupKey)
        }
        _argIndex = 2
        if (groupKey == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, groupKey)
        }
        val _columnIndexOfFavoriteGroupKey: Int = 0
        val _columnIndexOfThreadKey: Int = 1
        val _columnIndexOfBoardKey: Int = 2
        val _columnIndexOfSourceThreadId: Int = 3
        val _columnIndexOfSourceBoardId: Int = 4
        val _columnIndexOfPreferredThreadRouteKey: Int = 5
        val _columnIndexOfSourceUrl: Int = 6
        val _columnIndexOfBoardName: Int = 7
        val _columnIndexOfTitle: Int = 8
        val _columnIndexOfUnreadCount: Int = 9
        val _columnIndexOfHasUnread: Int = 10
        val _columnIndexOfIsFullFetched: Int = 11
        val _columnIndexOfLastUpdatedAtRaw: Int = 12
        val _columnIndexOfLastFetchedAt: Int = 13
        val _columnIndexOfFavoriteAddedAt: Int = 14
        val _result: MutableList<V2FavoriteThreadRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: V2FavoriteThreadRow
          val _tmpFavoriteGroupKey: Long
          _tmpFavoriteGroupKey = _stmt.getLong(_columnIndexOfFavoriteGroupKey)
          val _tmpThreadKey: Long
          _tmpThreadKey = _stmt.getLong(_columnIndexOfThreadKey)
          val _tmpBoardKey: Long
          _tmpBoardKey = _stmt.getLong(_columnIndexOfBoardKey)
          val _tmpSourceThreadId: String
          _tmpSourceThreadId = _stmt.getText(_columnIndexOfSourceThreadId)
          val _tmpSourceBoardId: String
          _tmpSourceBoardId = _stmt.getText(_columnIndexOfSourceBoardId)
          val _tmpPreferredThreadRouteKey: Long
          _tmpPreferredThreadRouteKey = _stmt.getLong(_columnIndexOfPreferredThreadRouteKey)
          val _tmpSourceUrl: String
          _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          val _tmpBoardName: String
          _tmpBoardName = _stmt.getText(_columnIndexOfBoardName)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpUnreadCount: Int
          _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
          val _tmpHasUnread: Boolean
          val _tmp: Int
          // SQLite has no boolean type; the 0 or 1 from the CASE is read as an integer, and any
          // non-zero value becomes true.
          _tmp = _stmt.getLong(_columnIndexOfHasUnread).toInt()
          _tmpHasUnread = _tmp != 0
          val _tmpIsFullFetched: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsFullFetched).toInt()
          _tmpIsFullFetched = _tmp_1 != 0
          // last_updated_at_raw and last_fetched_at may be NULL, so each is tested with isNull and
          // mapped to a Kotlin null instead of being read as text or 0.
          val _tmpLastUpdatedAtRaw: String?
          if (_stmt.isNull(_columnIndexOfLastUpdatedAtRaw)) {
            _tmpLastUpdatedAtRaw = null
          } else {
            _tmpLastUpdatedAtRaw = _stmt.getText(_columnIndexOfLastUpdatedAtRaw)
          }
          val _tmpLastFetchedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastFetchedAt)) {
            _tmpLastFetchedAt = null
          } else {
            _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt)
          }
          val _tmpFavoriteAddedAt: Long
          _tmpFavoriteAddedAt = _stmt.getLong(_columnIndexOfFavoriteAddedAt)
          _item =
              V2FavoriteThreadRow(favoriteGroupKey = _tmpFavoriteGroupKey, threadKey = _tmpThreadKey,
              boardKey = _tmpBoardKey, sourceThreadId = _tmpSourceThreadId, sourceBoardId =
              _tmpSourceBoardId, preferredThreadRouteKey = _tmpPreferredThreadRouteKey, sourceUrl =
              _tmpSourceUrl, boardName = _tmpBoardName, title = _tmpTitle, unreadCount =
              _tmpUnreadCount, hasUnread = _tmpHasUnread, isFullFetched = _tmpIsFullFetched,
              lastUpdatedAtRaw = _tmpLastUpdatedAtRaw, lastFetchedAt = _tmpLastFetchedAt,
              favoriteAddedAt = _tmpFavoriteAddedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the distinct preferred routes of a group's boards, ordered by board_key. Only boards
   * with at least one favorite thread are included. When excludeCompleted is true, that favorite
   * must also have an unknown total or fewer than 1000 responses.
   */
  public override suspend fun getFavoriteBoardRoutes(groupKey: Long, excludeCompleted: Boolean):
      List<V2FavoriteGroupBoardRouteRow> {
    // The route join matches both route key and board key, so an assignment whose preferred route
    // belongs to another board is dropped. Example: a board whose only favorite has
    // total_responses 1000 appears when excludeCompleted is false and is left out when it is true.
    val _sql: String = """
        |
        |        SELECT DISTINCT
        |            ga.board_key AS boardKey,
        |            ga.preferred_board_route_key AS preferredBoardRouteKey,
        |            br.source_url AS sourceUrl
        |        FROM favorite_thread_group_boards ga
        |        INNER JOIN board_routes br
        |            ON br.board_route_key = ga.preferred_board_route_key
        |           AND br.board_key = ga.board_key
        |        WHERE ga.favorite_group_key = ?
        |          AND EXISTS (
        |              SELECT 1
        |              FROM favorite_threads ft
        |              INNER JOIN threads t ON t.thread_key = ft.thread_key
        |              WHERE t.board_key = ga.board_key
        |                AND (? = 0 OR t.total_responses IS NULL OR t.total_responses < 1000)
        |          )
        |        ORDER BY ga.board_key ASC
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, groupKey)
        _argIndex = 2
        // The flag is bound as 1 or 0 because the SQL tests "? = 0". False therefore disables the
        // response-count condition entirely.
        val _tmp: Int = if (excludeCompleted) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        val _columnIndexOfBoardKey: Int = 0
        val _columnIndexOfPreferredBoardRouteKey: Int = 1
        val _columnIndexOfSourceUrl: Int = 2
        val _result: MutableList<V2FavoriteGroupBoardRouteRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: V2FavoriteGroupBoardRouteRow
          val _tmpBoardKey: Long
          _tmpBoardKey = _stmt.getLong(_columnIndexOfBoardKey)
          val _tmpPreferredBoardRouteKey: Long
          _tmpPreferredBoardRouteKey = _stmt.getLong(_columnIndexOfPreferredBoardRouteKey)
          val _tmpSourceUrl: String
          _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          _item =
              V2FavoriteGroupBoardRouteRow(boardKey = _tmpBoardKey, preferredBoardRouteKey =
              _tmpPreferredBoardRouteKey, sourceUrl = _tmpSourceUrl)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every board matching the name filter with its group, if any, its chosen route, area,
   * category name and favorite count. Assigned boards come first, in group sort_order, then all
   * boards by case-insensitive name and board_key. Emits again when any of the eight listed tables
   * changes.
   */
  public override fun observeBoardAssignments(query: String, onlyWithFavoriteThreads: Boolean):
      Flow<List<V2FavoriteBoardAssignmentRow>> {
    // The route is the assignment's preferred route when there is one. Otherwise it is the board's
    // best candidate: available first, then most recently seen, then the highest route key.
    // categoryName comes from the board_sections row with the latest catalog_generation, then the
    // highest section_key, for that area and category. An empty query skips the LIKE, and any
    // other query matches names that contain it.
    val _sql: String = """
        |
        |        SELECT
        |            b.board_key AS boardKey,
        |            b.source_board_id AS sourceBoardId,
        |            b.canonical_name AS boardName,
        |            ga.favorite_group_key AS favoriteGroupKey,
        |            g.name AS groupName,
        |            br.board_route_key AS preferredBoardRouteKey,
        |            a.name AS areaName,
        |            br.source_category_id AS sourceCategoryId,
        |            (
        |                SELECT bs.name
        |                FROM board_sections bs
        |                WHERE bs.area_key = br.area_key
        |                  AND bs.source_category_id = br.source_category_id
        |                ORDER BY bs.catalog_generation DESC, bs.section_key DESC
        |                LIMIT 1
        |            ) AS categoryName,
        |            (
        |                SELECT COUNT(*)
        |                FROM favorite_threads ft
        |                INNER JOIN threads t ON t.thread_key = ft.thread_key
        |                WHERE t.board_key = b.board_key
        |            ) AS favoriteThreadCount
        |        FROM boards b
        |        LEFT JOIN favorite_thread_group_boards ga ON ga.board_key = b.board_key
        |        LEFT JOIN favorite_thread_groups g ON g.favorite_group_key = ga.favorite_group_key
        |        LEFT JOIN board_routes br ON br.board_route_key = COALESCE(
        |            ga.preferred_board_route_key,
        |            (
        |                SELECT candidate.board_route_key
        |                FROM board_routes candidate
        |                WHERE candidate.board_key = b.board_key
        |                ORDER BY candidate.is_available DESC, candidate.last_seen_at DESC, candidate.board_route_key DESC
        |                LIMIT 1
        |            )
        |        )
        |        LEFT JOIN areas a ON a.area_key = br.area_key
        |        WHERE (? = '' OR b.canonical_name LIKE '%' || ? || '%')
        |          AND (
        |              ? = 0 OR EXISTS (
        |                  SELECT 1
        |                  FROM favorite_threads listed_ft
        |                  INNER JOIN threads listed_t ON listed_t.thread_key = listed_ft.thread_key
        |                  WHERE listed_t.board_key = b.board_key
        |              )
        |          )
        |        ORDER BY
        |            CASE WHEN ga.favorite_group_key IS NULL THEN 1 ELSE 0 END,
        |            g.sort_order ASC,
        |            b.canonical_name COLLATE NOCASE ASC,
        |            b.board_key ASC
        |        
        """.trimMargin()
    // The list includes board_sections and areas because the columns read from them change the
    // output. Every table the SQL reads must stay listed here for the Flow to refresh.
    return createFlow(__db, false, arrayOf("board_sections", "favorite_threads", "threads", "boards",
        "favorite_thread_group_boards", "favorite_thread_groups", "board_routes", "areas")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // query fills both the empty-string test and the LIKE pattern, so it is bound twice. The
        // third parameter is the onlyWithFavoriteThreads flag as 1 or 0, and 0 disables the EXISTS
        // filter.
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        val _tmp: Int = if (onlyWithFavoriteThreads) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        val _columnIndexOfBoardKey: Int = 0
        val _columnIndexOfSourceBoardId: Int = 1
        val _columnIndexOfBoardName: Int = 2
        val _columnIndexOfFavoriteGroupKey: Int = 3
        val _columnIndexOfGroupName: Int = 4
        val _columnIndexOfPreferredBoardRouteKey: Int = 5
        val _columnIndexOfAreaName: Int = 6
        val _columnIndexOfSourceCategoryId: Int = 7
        val _columnIndexOfCategoryName: Int = 8
        val _columnIndexOfFavoriteThreadCount: Int = 9
        val _result: MutableList<V2FavoriteBoardAssignmentRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: V2FavoriteBoardAssignmentRow
          val _tmpBoardKey: Long
          _tmpBoardKey = _stmt.getLong(_columnIndexOfBoardKey)
          val _tmpSourceBoardId: String
          _tmpSourceBoardId = _stmt.getText(_columnIndexOfSourceBoardId)
          val _tmpBoardName: String
          _tmpBoardName = _stmt.getText(_columnIndexOfBoardName)
          // The group, route and area come through LEFT JOINs, so they are NULL for an unassigned
          // board or one with no routes. categoryName is also NULL when no section matches. Each
          // is read with an isNull check into a nullable field.
          val _tmpFavoriteGroupKey: Long?
          if (_stmt.isNull(_columnIndexOfFavoriteGroupKey)) {
            _tmpFavoriteGroupKey = null
          } else {
            _tmpFavoriteGroupKey = _stmt.getLong(_columnIndexOfFavoriteGroupKey)
          }
          val _tmpGroupName: String?
          if (_stmt.isNull(_columnIndexOfGroupName)) {
            _tmpGroupName = null
          } else {
            _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
          }
          val _tmpPreferredBoardRouteKey: Long?
          if (_stmt.isNull(_columnIndexOfPreferredBoardRouteKey)) {
            _tmpPreferredBoardRouteKey = null
          } else {
            _tmpPreferredBoardRouteKey = _stmt.getLong(_columnIndexOfPreferredBoardRouteKey)
          }
          val _tmpAreaName: String?
          if (_stmt.isNull(_columnIndexOfAreaName)) {
            _tmpAreaName = null
          } else {
            _tmpAreaName = _stmt.getText(_columnIndexOfAreaName)
          }
          val _tmpSourceCategoryId: String?
          if (_stmt.isNull(_columnIndexOfSourceCategoryId)) {
            _tmpSourceCategoryId = null
          } else {
            _tmpSourceCategoryId = _stmt.getText(_columnIndexOfSourceCategoryId)
          }
          val _tmpCategoryName: String?
          if (_stmt.isNull(_columnIndexOfCategoryName)) {
            _tmpCategoryName = null
          } else {
            _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
          }
          val _tmpFavoriteThreadCount: Int
          // favoriteThreadCount comes from a COUNT subquery, so it is never NULL and is 0 for a
          // board without favorites.
          _tmpFavoriteThreadCount = _stmt.getLong(_columnIndexOfFavoriteThreadCount).toInt()
          _item =
              V2FavoriteBoardAssignmentRow(boardKey = _tmpBoardKey, sourceBoardId = _tmpSourceBoardId,
              boardName = _tmpBoardName, favoriteGroupKey = _tmpFavoriteGroupKey, groupName =
              _tmpGroupName, preferredBoardRouteKey = _tmpPreferredBoardRouteKey, areaName =
              _tmpAreaName, sourceCategoryId = _tmpSourceCategoryId, categoryName = _tmpCategoryName,
              favoriteThreadCount = _tmpFavoriteThreadCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts favorites whose thread's board has no row in favorite_thread_group_boards. The LEFT
   * JOIN leaves ga columns NULL exactly for such boards. Favorites without a thread row are
   * excluded by the INNER JOIN.
   */
  public override suspend fun countFavoriteThreadsWithoutAssignment(): Int {
    val _sql: String = """
        |
        |        SELECT COUNT(*)
        |        FROM favorite_threads ft
        |        INNER JOIN threads t ON t.thread_key = ft.thread_key
        |        LEFT JOIN favorite_thread_group_boards ga ON ga.board_key = t.board_key
        |        WHERE ga.board_key IS NULL
        |        
        """.trimMargin()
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

  /**
   * Sets a new name and updated_at on one group in a write transaction. It returns the number of
   * changed rows, so 0 means no group had that key.
   */
  public override suspend fun renameGroup(
    groupKey: Long,
    name: String,
    updatedAt: Long,
  ): Int {
    val _sql: String = "UPDATE favorite_thread_groups SET name = ?, updated_at = ? WHERE favorite_group_key = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 3
        _stmt.bindLong(_argIndex, groupKey)
        _stmt.step()
        // After step runs the UPDATE, this reads how many rows that statement changed on the same
        // connection; that number is the method's result.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the group row and returns how many rows the statement deleted, 0 when the key is
   * unknown. This statement itself touches only favorite_thread_groups.
   */
  public override suspend fun deleteGroup(groupKey: Long): Int {
    val _sql: String = "DELETE FROM favorite_thread_groups WHERE favorite_group_key = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, groupKey)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves one board to another group and replaces its preferred route and assigned_at. It returns
   * 0 when the board has no assignment, since no row is created here; upsertBoardAssignment is the
   * method that also inserts.
   */
  public override suspend fun moveBoardAssignment(
    boardKey: Long,
    targetGroupKey: Long,
    preferredBoardRouteKey: Long,
    assignedAt: Long,
  ): Int {
    val _sql: String = """
        |
        |        UPDATE favorite_thread_group_boards
        |        SET favorite_group_key = ?,
        |            preferred_board_route_key = ?,
        |            assigned_at = ?
        |        WHERE board_key = ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, targetGroupKey)
        _argIndex = 2
        _stmt.bindLong(_argIndex, preferredBoardRouteKey)
        _argIndex = 3
        _stmt.bindLong(_argIndex, assignedAt)
        _argIndex = 4
        _stmt.bindLong(_argIndex, boardKey)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reassigns every board of sourceGroupKey to targetGroupKey with one assigned_at time. Each
   * board keeps its own preferred route. The result is the number of boards moved, 0 when the
   * source group has none.
   */
  public override suspend fun moveAllBoardAssignments(
    sourceGroupKey: Long,
    targetGroupKey: Long,
    assignedAt: Long,
  ): Int {
    val _sql: String = """
        |
        |        UPDATE favorite_thread_group_boards
        |        SET favorite_group_key = ?,
        |            assigned_at = ?
        |        WHERE favorite_group_key = ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, targetGroupKey)
        _argIndex = 2
        _stmt.bindLong(_argIndex, assignedAt)
        _argIndex = 3
        _stmt.bindLong(_argIndex, sourceGroupKey)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes one board's assignment and returns 1 or 0 deleted rows. Favorites on that board then
   * no longer count toward any group in the group-level queries.
   */
  public override suspend fun deleteBoardAssignment(boardKey: Long): Int {
    val _sql: String = "DELETE FROM favorite_thread_group_boards WHERE board_key = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, boardKey)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes a thread from favorites whatever its added_at, and returns the number of rows deleted.
   */
  public override suspend fun deleteFavoriteThread(threadKey: Long): Int {
    val _sql: String = "DELETE FROM favorite_threads WHERE thread_key = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, threadKey)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes only if added_at still equals the value the caller read. If the favorite was re-added
   * in the meantime, INSERT OR REPLACE gave it a new added_at, so the row survives and the result
   * is 0. Example: the caller read added_at 100, a re-add set it to 250, and this call removes
   * nothing.
   */
  public override suspend fun deleteFavoriteThreadIfAddedAtMatches(threadKey: Long, favoriteAddedAt: Long): Int {
    val _sql: String = "DELETE FROM favorite_threads WHERE thread_key = ? AND added_at = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, threadKey)
        _argIndex = 2
        _stmt.bindLong(_argIndex, favoriteAddedAt)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Every column is bound and read as a Long or text directly, so the list of required type
   * converters is empty.
   */
  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
