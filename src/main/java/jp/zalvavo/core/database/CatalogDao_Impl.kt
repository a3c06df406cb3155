/*
 * Stores and reads a catalog on top of a RoomDatabase: areas, board categories within areas,
 * boards, and board placements that link boards to category slots. The init block builds one
 * upsert adapter per table. Each adapter pairs an INSERT with an UPDATE keyed on that table's
 * identifying columns, and the four upsert methods run them inside a write transaction. Read
 * methods either run once through performSuspending or return a Flow from createFlow that re-runs
 * its query whenever one of its listed tables changes. Methods that prepare their own statement
 * bind from index 1, step it and close it in finally. Hand-written projections are read by fixed
 * column position, so SELECT order and the index constants must stay in step.
 */
package jp.zalvavo.core.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Silences warnings for the unchecked casts, underscore-prefixed local names and redundant
 * nullable types used throughout the adapters and row mappers.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_NULLABLE")
public class CatalogDao_Impl(
  __db: RoomDatabase,
) : CatalogDao {
  /**
   * Database that supplies the connection for every read and write below, and whose table
   * invalidation drives the Flows returned by createFlow.
   */
  private val __db: RoomDatabase

  /**
   * Upsert adapter for areas. Room's EntityUpsertAdapter tries the INSERT and, on a unique-key
   * conflict, runs the UPDATE for that entity instead, so re-saving an area overwrites the stored
   * row in place.
   */
  private val __upsertAdapterOfAreaEntity: EntityUpsertAdapter<AreaEntity>

  /**
   * Upsert adapter for board_categories, whose UPDATE matches on the area_id and category_id pair
   * rather than on category_id alone.
   */
  private val __upsertAdapterOfBoardCategoryEntity: EntityUpsertAdapter<BoardCategoryEntity>

  /**
   * Upsert adapter for boards, matched on board_id alone. The board's own area_id and category_id
   * columns are overwritten by the update like any other field.
   */
  private val __upsertAdapterOfBoardEntity: EntityUpsertAdapter<BoardEntity>

  /**
   * Upsert adapter for board_placements, matched on all three of area_id, category_id and
   * board_id. The same board placed in two categories therefore gives two separate rows.
   */
  private val __upsertAdapterOfBoardPlacementEntity: EntityUpsertAdapter<BoardPlacementEntity>
  /**
   * Every field is a val assigned exactly once in this block: the database first, then one adapter
   * per table in declaration order.
   */
  init {
    this.__db = __db
    // The first object inserts a new area and the second updates an existing one. Both bind the
    // same five values in column order, and the update then binds the key again for its WHERE
    // clause.
    this.__upsertAdapterOfAreaEntity = EntityUpsertAdapter<AreaEntity>(object : EntityInsertAdapter<AreaEntity>() {
      // Placeholders map to the listed columns in order, so bind index 1 is area_id and index 5 is
      // last_fetched_at. Adding a column means changing this list and both bind methods together.
      protected override fun createQuery(): String =
          "INSERT INTO `areas` (`area_id`,`name`,`source_url`,`sort_order`,`last_fetched_at`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AreaEntity) {
        statement.bindText(1, entity.areaId)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.sourceUrl)
        // sort_order is an Int on the entity, but SQLite integers bind as 64-bit, so it is widened
        // here and narrowed back with toInt() when read.
        statement.bindLong(4, entity.sortOrder.toLong())
        // last_fetched_at is optional. A null value is stored as SQL NULL so that reads can test
        // it with isNull and map it back to null.
        val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
        if (_tmpLastFetchedAt == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpLastFetchedAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<AreaEntity>() {
      // The UPDATE rewrites every column, including area_id itself, and finds the row by the key
      // bound at position 6. Because the same entity value fills both places, the key never
      // changes.
      protected override fun createQuery(): String =
          "UPDATE `areas` SET `area_id` = ?,`name` = ?,`source_url` = ?,`sort_order` = ?,`last_fetched_at` = ? WHERE `area_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: AreaEntity) {
        statement.bindText(1, entity.areaId)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.sourceUrl)
        statement.bindLong(4, entity.sortOrder.toLong())
        val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
        if (_tmpLastFetchedAt == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpLastFetchedAt)
        }
        // Binds the WHERE key. An entity whose area_id matches no row updates nothing.
        statement.bindText(6, entity.areaId)
      }
    })
    // Category adapter. It differs from the area one in that source_url may be null and the key
    // spans two columns.
    this.__upsertAdapterOfBoardCategoryEntity = EntityUpsertAdapter<BoardCategoryEntity>(object : EntityInsertAdapter<BoardCategoryEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `board_categories` (`area_id`,`category_id`,`name`,`source_url`,`sort_order`,`last_fetched_at`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BoardCategoryEntity) {
        statement.bindText(1, entity.areaId)
        statement.bindText(2, entity.categoryId)
        statement.bindText(3, entity.name)
        // A null source_url is bound as NULL. The backup queries later read this column with an
        // isNull check and return it as String?.
        val _tmpSourceUrl: String? = entity.sourceUrl
        if (_tmpSourceUrl == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpSourceUrl)
        }
        statement.bindLong(5, entity.sortOrder.toLong())
        val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
        if (_tmpLastFetchedAt == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpLastFetchedAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<BoardCategoryEntity>() {
      // Matches on both key parts, so upserting category X in area A never touches category X in
      // area B.
      protected override fun createQuery(): String =
          "UPDATE `board_categories` SET `area_id` = ?,`category_id` = ?,`name` = ?,`source_url` = ?,`sort_order` = ?,`last_fetched_at` = ? WHERE `area_id` = ? AND `category_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: BoardCategoryEntity) {
        statement.bindText(1, entity.areaId)
        statement.bindText(2, entity.categoryId)
        statement.bindText(3, entity.name)
        val _tmpSourceUrl: String? = entity.sourceUrl
        if (_tmpSourceUrl == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpSourceUrl)
        }
        statement.bindLong(5, entity.sortOrder.toLong())
        val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
        if (_tmpLastFetchedAt == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpLastFetchedAt)
        }
        // Positions 7 and 8 bind the composite key in the WHERE clause's order: area_id, then
        // category_id.
        statement.bindText(7, entity.areaId)
        statement.bindText(8, entity.categoryId)
      }
    })
    // Board adapter with nine columns, including the favorite flag and two optional timestamps.
    this.__upsertAdapterOfBoardEntity = EntityUpsertAdapter<BoardEntity>(object : EntityInsertAdapter<BoardEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `boards` (`board_id`,`area_id`,`category_id`,`name`,`source_url`,`sort_order`,`is_favorite`,`last_fetched_at`,`last_favorite_refreshed_at`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BoardEntity) {
        statement.bindText(1, entity.boardId)
        statement.bindText(2, entity.areaId)
        statement.bindText(3, entity.categoryId)
        statement.bindText(4, entity.name)
        statement.bindText(5, entity.sourceUrl)
        statement.bindLong(6, entity.sortOrder.toLong())
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false. The
        // favorite queries filter on is_favorite = 1 to match this.
        val _tmp: Int = if (entity.isFavorite) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
        if (_tmpLastFetchedAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpLastFetchedAt)
        }
        // Second optional timestamp at position 9. Null is stored as NULL, as with
        // last_fetched_at.
        val _tmpLastFavoriteRefreshedAt: Long? = entity.lastFavoriteRefreshedAt
        if (_tmpLastFavoriteRefreshedAt == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpLastFavoriteRefreshedAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<BoardEntity>() {
      // The UPDATE also sets is_favorite and last_favorite_refreshed_at, so an upsert replaces the
      // stored favorite state with whatever the entity carries. setBoardFavorite and
      // updateBoardFavoriteRefreshedAt each change just one of these columns.
      protected override fun createQuery(): String =
          "UPDATE `boards` SET `board_id` = ?,`area_id` = ?,`category_id` = ?,`name` = ?,`source_url` = ?,`sort_order` = ?,`is_favorite` = ?,`last_fetched_at` = ?,`last_favorite_refreshed_at` = ? WHERE `board_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: BoardEntity) {
        statement.bindText(1, entity.boardId)
        statement.bindText(2, entity.areaId)
        statement.bindText(3, entity.categoryId)
        statement.bindText(4, entity.name)
        statement.bindText(5, entity.sourceUrl)
        statement.bindLong(6, entity.sortOrder.toLong())
        val _tmp: Int = if (entity.isFavorite) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
        if (_tmpLastFetchedAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpLastFetchedAt)
        }
        val _tmpLastFavoriteRefreshedAt: Long? = entity.lastFavoriteRefreshedAt
        if (_tmpLastFavoriteRefreshedAt == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpLastFavoriteRefreshedAt)
        }
        // board_id is bound twice: at position 1 in SET and at position 10 in WHERE.
        statement.bindText(10, entity.boardId)
      }
    })
    // Placement adapter. Every column except sort_order and last_fetched_at is part of the key, so
    // in effect an update changes only ordering and fetch time.
    this.__upsertAdapterOfBoardPlacementEntity = EntityUpsertAdapter<BoardPlacementEntity>(object : EntityInsertAdapter<BoardPlacementEntity>() {
      // A placement's last_fetched_at is what observeBoardTree compares against the newest
      // placement fetch in its area, so this value decides whether the placement stays visible.
      protected override fun createQuery(): String =
          "INSERT INTO `board_placements` (`area_id`,`category_id`,`board_id`,`sort_order`,`last_fetched_at`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BoardPlacementEntity) {
        statement.bindText(1, entity.areaId)
        statement.bindText(2, entity.categoryId)
        statement.bindText(3, entity.boardId)
        statement.bindLong(4, entity.sortOrder.toLong())
        val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
        if (_tmpLastFetchedAt == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpLastFetchedAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<BoardPlacementEntity>() {
      // The WHERE clause binds the full key triple at positions 6 to 8, in the same order as the
      // first three SET columns.
      protected override fun createQuery(): String =
          "UPDATE `board_placements` SET `area_id` = ?,`category_id` = ?,`board_id` = ?,`sort_order` = ?,`last_fetched_at` = ? WHERE `area_id` = ? AND `category_id` = ? AND `board_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: BoardPlacementEntity) {
        statement.bindText(1, entity.areaId)
        statement.bindText(2, entity.categoryId)
        statement.bindText(3, entity.boardId)
        statement.bindLong(4, entity.sortOrder.toLong())
        val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
        if (_tmpLastFetchedAt == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpLastFetchedAt)
        }
        statement.bindText(6, entity.areaId)
        statement.bindText(7, entity.categoryId)
        statement.bindText(8, entity.boardId)
      }
    })
  }

  /**
   * Runs the whole list inside one write transaction (isReadOnly false, inTransaction true). An
   * exception the adapter does not handle rolls back every area in the call. An empty list commits
   * with no change.
   */
  public override suspend fun upsertAreas(areas: List<AreaEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfAreaEntity.upsert(_connection, areas)
  }

  /**
   * Same transactional pattern for categories. observeFavoriteBoards and both backup queries use
   * inner joins, so boards whose category row was never saved are left out of those results.
   */
  public override suspend fun upsertCategories(categories: List<BoardCategoryEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfBoardCategoryEntity.upsert(_connection, categories)
  }

  /**
   * Boards are inserted or updated one after another within one transaction. If the list holds the
   * same board_id twice, the later entity wins, because its update follows the earlier insert.
   */
  public override suspend fun upsertBoards(boards: List<BoardEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfBoardEntity.upsert(_connection, boards)
  }

  /**
   * Writes placements in one transaction but removes none. Placements absent from the list stay
   * stored until deleteBoardPlacementsForArea deletes them.
   */
  public override suspend fun upsertBoardPlacements(placements: List<BoardPlacementEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfBoardPlacementEntity.upsert(_connection, placements)
  }

  /**
   * Returns the number of stored areas. performSuspending runs it read-only (true) and outside a
   * transaction (false).
   */
  public override suspend fun areaCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM areas"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) yields exactly one row even on an empty table, giving 0 there. The else branch
        // covers only a statement that returns no row.
        if (_stmt.step()) {
          val _tmp: Int
          // The count arrives as a 64-bit value, and toInt() keeps its low 32 bits.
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
   * Emits the full area list ordered by sort_order. createFlow runs the query once for the first
   * emission and again each time the areas table is written.
   */
  public override fun observeAreas(): Flow<List<AreaOptionRow>> {
    val _sql: String = """
        |
        |        SELECT
        |            area_id AS areaId,
        |            name AS areaName,
        |            sort_order AS areaSortOrder
        |        FROM areas
        |        ORDER BY sort_order
        |        
        """.trimMargin()
    // The table names listed here are the ones Room watches for invalidation. A table joined into
    // this query but missing from the list would not trigger a refresh.
    return createFlow(__db, false, arrayOf("areas")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are positions in the SELECT list above (areaId 0, areaName 1, areaSortOrder 2)
        // rather than lookups by name, so reordering the projection requires changing these
        // constants.
        val _columnIndexOfAreaId: Int = 0
        val _columnIndexOfAreaName: Int = 1
        val _columnIndexOfAreaSortOrder: Int = 2
        val _result: MutableList<AreaOptionRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: AreaOptionRow
          val _tmpAreaId: String
          // area_id and name are read without a null check. The area insert adapter binds both
          // from non-null String fields.
          _tmpAreaId = _stmt.getText(_columnIndexOfAreaId)
          val _tmpAreaName: String
          _tmpAreaName = _stmt.getText(_columnIndexOfAreaName)
          val _tmpAreaSortOrder: Int
          _tmpAreaSortOrder = _stmt.getLong(_columnIndexOfAreaSortOrder).toInt()
          _item = AreaOptionRow(_tmpAreaId,_tmpAreaName,_tmpAreaSortOrder)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the catalog as flat rows in area, category and placement order. For each area, only
   * placements whose last_fetched_at is NULL, or equal to the newest last_fetched_at among that
   * area's placements, are included. For example, if area A has placements stamped 100 and 200,
   * only those stamped 200 join, so placements from an older fetch drop out without being deleted.
   */
  public override fun observeBoardTree(): Flow<List<BoardTreeRow>> {
    // Every join is LEFT, so each area appears at least once. An area with no categories gives one
    // row with NULL category and board columns, and a category with no matching placement gives
    // one row with NULL board columns. A placement whose board_id has no boards row also yields
    // NULL board columns. SQLite sorts NULL first in ascending ORDER BY.
    val _sql: String = """
        |
        |        SELECT
        |            a.area_id AS areaId,
        |            a.name AS areaName,
        |            a.sort_order AS areaSortOrder,
        |            c.category_id AS categoryId,
        |            c.name AS categoryName,
        |            c.sort_order AS categorySortOrder,
        |            b.board_id AS boardId,
        |            b.name AS boardName,
        |            b.sort_order AS boardSortOrder,
        |            b.source_url AS boardSourceUrl,
        |            b.is_favorite AS boardIsFavorite
        |        FROM areas a
        |        LEFT JOIN board_categories c ON c.area_id = a.area_id
        |        LEFT JOIN board_placements bp ON bp.area_id = c.area_id
        |            AND bp.category_id = c.category_id
        |            AND (
        |                bp.last_fetched_at IS NULL OR
        |                bp.last_fetched_at = (
        |                    SELECT MAX(bp2.last_fetched_at)
        |                    FROM board_placements bp2
        |                    WHERE bp2.area_id = a.area_id
        |                )
        |            )
        |        LEFT JOIN boards b ON b.board_id = bp.board_id
        |        ORDER BY a.sort_order, c.sort_order, bp.sort_order
        |        
        """.trimMargin()
    // Watches all four tables the query reads, so a change to an area, category, placement or
    // board favorite flag re-emits the whole tree.
    return createFlow(__db, false, arrayOf("areas", "board_categories", "board_placements", "boards")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions 0 to 10 follow the SELECT list exactly.
        val _columnIndexOfAreaId: Int = 0
        val _columnIndexOfAreaName: Int = 1
        val _columnIndexOfAreaSortOrder: Int = 2
        val _columnIndexOfCategoryId: Int = 3
        val _columnIndexOfCategoryName: Int = 4
        val _columnIndexOfCategorySortOrder: Int = 5
        val _columnIndexOfBoardId: Int = 6
        val _columnIndexOfBoardName: Int = 7
        val _columnIndexOfBoardSortOrder: Int = 8
        val _columnIndexOfBoardSourceUrl: Int = 9
        val _columnIndexOfBoardIsFavorite: Int = 10
        val _result: MutableList<BoardTreeRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: BoardTreeRow
          val _tmpAreaId: String
          _tmpAreaId = _stmt.getText(_columnIndexOfAreaId)
          val _tmpAreaName: String
          _tmpAreaName = _stmt.getText(_columnIndexOfAreaName)
          val _tmpAreaSortOrder: Int
          _tmpAreaSortOrder = _stmt.getLong(_columnIndexOfAreaSortOrder).toInt()
          // From categoryId onward, any column can be NULL because of the LEFT JOINs, so each is
          // checked with isNull before reading.
          val _tmpCategoryId: String?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          }
          val _tmpCategoryName: String?
          if (_stmt.isNull(_columnIndexOfCategoryName)) {
            _tmpCategoryName = null
          } else {
            _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
          }
          val _tmpCategorySortOrder: Int?
          if (_stmt.isNull(_columnIndexOfCategorySortOrder)) {
            _tmpCategorySortOrder = null
          } else {
            _tmpCategorySortOrder = _stmt.getLong(_columnIndexOfCategorySortOrder).toInt()
          }
          val _tmpBoardId: String?
          if (_stmt.isNull(_columnIndexOfBoardId)) {
            _tmpBoardId = null
          } else {
            _tmpBoardId = _stmt.getText(_columnIndexOfBoardId)
          }
          val _tmpBoardName: String?
          if (_stmt.isNull(_columnIndexOfBoardName)) {
            _tmpBoardName = null
          } else {
            _tmpBoardName = _stmt.getText(_columnIndexOfBoardName)
          }
          val _tmpBoardSortOrder: Int?
          if (_stmt.isNull(_columnIndexOfBoardSortOrder)) {
            _tmpBoardSortOrder = null
          } else {
            _tmpBoardSortOrder = _stmt.getLong(_columnIndexOfBoardSortOrder).toInt()
          }
          val _tmpBoardSourceUrl: String?
          if (_stmt.isNull(_columnIndexOfBoardSourceUrl)) {
            _tmpBoardSourceUrl = null
          } else {
            _tmpBoardSourceUrl = _stmt.getText(_columnIndexOfBoardSourceUrl)
          }
          // is_favorite is read as a nullable Int, then mapped to Boolean: NULL (no board joined)
          // stays null, 0 becomes false, and any other value becomes true.
          val _tmpBoardIsFavorite: Boolean?
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfBoardIsFavorite)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfBoardIsFavorite).toInt()
          }
          _tmpBoardIsFavorite = _tmp?.let { it != 0 }
          _item = BoardTreeRow(_tmpAreaId,_tmpAreaName,_tmpAreaSortOrder,_tmpCategoryId,_tmpCategoryName,_tmpCategorySortOrder,_tmpBoardId,_tmpBoardName,_tmpBoardSortOrder,_tmpBoardSourceUrl,_tmpBoardIsFavorite)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one board by id and returns null when no row matches.
   */
  public override suspend fun getBoard(boardId: String): BoardEntity? {
    val _sql: String = "SELECT * FROM boards WHERE board_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, boardId)
        // SELECT * leaves column order to the table definition, so indices are resolved by name.
        // getColumnIndexOrThrow throws if a column is absent from the result.
        val _columnIndexOfBoardId: Int = getColumnIndexOrThrow(_stmt, "board_id")
        val _columnIndexOfAreaId: Int = getColumnIndexOrThrow(_stmt, "area_id")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "category_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "source_url")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "is_favorite")
        val _columnIndexOfLastFetchedAt: Int = getColumnIndexOrThrow(_stmt, "last_fetched_at")
        val _columnIndexOfLastFavoriteRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "last_favorite_refreshed_at")
        val _result: BoardEntity?
        if (_stmt.step()) {
          val _tmpBoardId: String
          _tmpBoardId = _stmt.getText(_columnIndexOfBoardId)
          val _tmpAreaId: String
          _tmpAreaId = _stmt.getText(_columnIndexOfAreaId)
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSourceUrl: String
          _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpIsFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          // Any non-zero stored value reads back as true, which matches the 1 and 0 the adapters
          // write.
          _tmpIsFavorite = _tmp != 0
          val _tmpLastFetchedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastFetchedAt)) {
            _tmpLastFetchedAt = null
          } else {
            _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt)
          }
          val _tmpLastFavoriteRefreshedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastFavoriteRefreshedAt)) {
            _tmpLastFavoriteRefreshedAt = null
          } else {
            _tmpLastFavoriteRefreshedAt = _stmt.getLong(_columnIndexOfLastFavoriteRefreshedAt)
          }
          _result = BoardEntity(_tmpBoardId,_tmpAreaId,_tmpCategoryId,_tmpName,_tmpSourceUrl,_tmpSortOrder,_tmpIsFavorite,_tmpLastFetchedAt,_tmpLastFavoriteRefreshedAt)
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
   * Counts boards whose own area_id equals the argument. Placements are not consulted, so a board
   * counts only under the area stored in its row.
   */
  public override suspend fun countBoardsForArea(areaId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM boards WHERE area_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, areaId)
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
   * Counts every placement row for the area, including ones observeBoardTree hides because their
   * last_fetched_at is older than the area's newest.
   */
  public override suspend fun countBoardPlacementsForArea(areaId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM board_placements WHERE area_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, areaId)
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
   * Counts categories for the area. As with the other counts, an unknown areaId gives 0 rather
   * than an error.
   */
  public override suspend fun countCategoriesForArea(areaId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM board_categories WHERE area_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, areaId)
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
   * Returns the newest board fetch time for the area, or null.
   */
  public override suspend fun getBoardLastFetchedAt(areaId: String): Long? {
    // MAX over zero rows still returns one row holding NULL, and MAX skips NULLs. So the result is
    // null when the area has no boards or none has been fetched; stamps of 100, NULL and 300 give
    // 300.
    val _sql: String = "SELECT MAX(last_fetched_at) FROM boards WHERE area_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, areaId)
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
          // Fallback for a statement that returns no row at all; an aggregate without GROUP BY
          // does not produce that case.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits favorite boards with their area and category names, sorted by area, category and board
   * sort order.
   */
  public override fun observeFavoriteBoards(): Flow<List<FavoriteBoardRow>> {
    // The INNER JOINs drop a favorite board whose area or category row is missing; it stays
    // flagged but is not listed. The category join uses both category_id and area_id, so a
    // category id reused in another area does not add rows.
    val _sql: String = """
        |
        |        SELECT
        |            b.board_id AS boardId,
        |            b.name AS boardName,
        |            a.area_id AS areaId,
        |            a.name AS areaName,
        |            c.category_id AS categoryId,
        |            c.name AS categoryName
        |        FROM boards b
        |        INNER JOIN areas a ON a.area_id = b.area_id
        |        INNER JOIN board_categories c ON c.category_id = b.category_id
        |            AND c.area_id = b.area_id
        |        WHERE b.is_favorite = 1
        |        ORDER BY a.sort_order, c.sort_order, b.sort_order
        |        
        """.trimMargin()
    // Watches boards, areas and board_categories. board_placements is not read, so placement
    // changes do not re-emit this list.
    return createFlow(__db, false, arrayOf("boards", "areas", "board_categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfBoardId: Int = 0
        val _columnIndexOfBoardName: Int = 1
        val _columnIndexOfAreaId: Int = 2
        val _columnIndexOfAreaName: Int = 3
        val _columnIndexOfCategoryId: Int = 4
        val _columnIndexOfCategoryName: Int = 5
        val _result: MutableList<FavoriteBoardRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: FavoriteBoardRow
          val _tmpBoardId: String
          _tmpBoardId = _stmt.getText(_columnIndexOfBoardId)
          val _tmpBoardName: String
          _tmpBoardName = _stmt.getText(_columnIndexOfBoardName)
          val _tmpAreaId: String
          _tmpAreaId = _stmt.getText(_columnIndexOfAreaId)
          val _tmpAreaName: String
          _tmpAreaName = _stmt.getText(_columnIndexOfAreaName)
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpCategoryName: String
          _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
          _item = FavoriteBoardRow(_tmpBoardId,_tmpBoardName,_tmpAreaId,_tmpAreaName,_tmpCategoryId,_tmpCategoryName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs once rather than as a Flow. It reads favorite boards together with the source URLs and
   * sort orders of each board and its area and category, plus both board timestamps.
   */
  public override suspend fun getFavoriteBoardBackups(): List<FavoriteBoardBackupRow> {
    val _sql: String = """
        |
        |        SELECT
        |            a.area_id AS areaId,
        |            a.name AS areaName,
        |            a.source_url AS areaSourceUrl,
        |            a.sort_order AS areaSortOrder,
        |            c.category_id AS categoryId,
        |            c.name AS categoryName,
        |            c.source_url AS categorySourceUrl,
        |            c.sort_order AS categorySortOrder,
        |            b.board_id AS boardId,
        |            b.name AS boardName,
        |            b.source_url AS boardSourceUrl,
        |            b.sort_order AS boardSortOrder,
        |            b.last_fetched_at AS boardLastFetchedAt,
        |            b.last_favorite_refreshed_at AS boardLastFavoriteRefreshedAt
        |        FROM boards b
        |        INNER JOIN areas a ON a.area_id = b.area_id
        |        INNER JOIN board_categories c ON c.area_id = b.area_id AND c.category_id = b.category_id
        |        WHERE b.is_favorite = 1
        |        ORDER BY a.sort_order, c.sort_order, b.sort_order
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions 0 to 13 follow the SELECT list. The other backup query builds
        // FavoriteBoardBackupRow from the same positions, so the two projections must keep the
        // same column order.
        val _columnIndexOfAreaId: Int = 0
        val _columnIndexOfAreaName: Int = 1
        val _columnIndexOfAreaSourceUrl: Int = 2
        val _columnIndexOfAreaSortOrder: Int = 3
        val _columnIndexOfCategoryId: Int = 4
        val _columnIndexOfCategoryName: Int = 5
        val _columnIndexOfCategorySourceUrl: Int = 6
        val _columnIndexOfCategorySortOrder: Int = 7
        val _columnIndexOfBoardId: Int = 8
        val _columnIndexOfBoardName: Int = 9
        val _columnIndexOfBoardSourceUrl: Int = 10
        val _columnIndexOfBoardSortOrder: Int = 11
        val _columnIndexOfBoardLastFetchedAt: Int = 12
        val _columnIndexOfBoardLastFavoriteRefreshedAt: Int = 13
        val _result: MutableList<FavoriteBoardBackupRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: FavoriteBoardBackupRow
          val _tmpAreaId: String
          _tmpAreaId = _stmt.getText(_columnIndexOfAreaId)
          val _tmpAreaName: String
          _tmpAreaName = _stmt.getText(_columnIndexOfAreaName)
          val _tmpAreaSourceUrl: String
          _tmpAreaSourceUrl = _stmt.getText(_columnIndexOfAreaSourceUrl)
          val _tmpAreaSortOrder: Int
          _tmpAreaSortOrder = _stmt.getLong(_columnIndexOfAreaSortOrder).toInt()
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpCategoryName: String
          _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
          // Category source_url is the only nullable text column here, matching its nullable
          // binding in the category adapter. Area and board source URLs are read as non-null.
          val _tmpCategorySourceUrl: String?
          if (_stmt.isNull(_columnIndexOfCategorySourceUrl)) {
            _tmpCategorySourceUrl = null
          } else {
            _tmpCategorySourceUrl = _stmt.getText(_columnIndexOfCategorySourceUrl)
          }
          val _tmpCategorySortOrder: Int
          _tmpCategorySortOrder = _stmt.getLong(_columnIndexOfCategorySortOrder).toInt()
          val _tmpBoardId: String
          _tmpBoardId = _stmt.getText(_columnIndexOfBoardId)
          val _tmpBoardName: String
          _tmpBoardName = _stmt.getText(_columnIndexOfBoardName)
          val _tmpBoardSourceUrl: String
          _tmpBoardSourceUrl = _stmt.getText(_columnIndexOfBoardSourceUrl)
          val _tmpBoardSortOrder: Int
          _tmpBoardSortOrder = _stmt.getLong(_columnIndexOfBoardSortOrder).toInt()
          val _tmpBoardLastFetchedAt: Long?
          if (_stmt.isNull(_columnIndexOfBoardLastFetchedAt)) {
            _tmpBoardLastFetchedAt = null
          } else {
            _tmpBoardLastFetchedAt = _stmt.getLong(_columnIndexOfBoardLastFetchedAt)
          }
          val _tmpBoardLastFavoriteRefreshedAt: Long?
          if (_stmt.isNull(_columnIndexOfBoardLastFavoriteRefreshedAt)) {
            _tmpBoardLastFavoriteRefreshedAt = null
          } else {
            _tmpBoardLastFavoriteRefreshedAt = _stmt.getLong(_columnIndexOfBoardLastFavoriteRefreshedAt)
          }
          _item =
              FavoriteBoardBackupRow(_tmpAreaId,_tmpAreaName,_tmpAreaSourceUrl,_tmpAreaSortOrder,_tmpCategoryId,_tmpCategoryName,_tmpCategorySourceUrl,_tmpCategorySortOrder,_tmpBoardId,_tmpBoardName,_tmpBoardSourceUrl,_tmpBoardSortOrder,_tmpBoardLastFetchedAt,_tmpBoardLastFavoriteRefreshedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Selects boards with at least one row in threads marked is_favorite = 1, whatever the board's
   * own favorite flag, and returns the same row shape as getFavoriteBoardBackups.
   */
  public override suspend fun getBoardsForFavoriteThreadBackups(): List<FavoriteBoardBackupRow> {
    // IN only tests membership, so each matching board appears once however many favorite threads
    // it has. A board that has favorite threads is still left out when it has no boards row or is
    // missing its area or category row.
    val _sql: String = """
        |
        |        SELECT
        |            a.area_id AS areaId,
        |            a.name AS areaName,
        |            a.source_url AS areaSourceUrl,
        |            a.sort_order AS areaSortOrder,
        |            c.category_id AS categoryId,
        |            c.name AS categoryName,
        |            c.source_url AS categorySourceUrl,
        |            c.sort_order AS categorySortOrder,
        |            b.board_id AS boardId,
        |            b.name AS boardName,
        |            b.source_url AS boardSourceUrl,
        |            b.sort_order AS boardSortOrder,
        |            b.last_fetched_at AS boardLastFetchedAt,
        |            b.last_favorite_refreshed_at AS boardLastFavoriteRefreshedAt
        |        FROM boards b
        |        INNER JOIN areas a ON a.area_id = b.area_id
        |        INNER JOIN board_categories c ON c.area_id = b.area_id AND c.category_id = b.category_id
        |        WHERE b.board_id IN (
        |            SELECT DISTINCT board_id FROM threads WHERE is_favorite = 1
        |        )
        |        ORDER BY a.sort_order, c.sort_order, b.sort_order
        |        
        """.trimMargin()
    // Runs read-only outside a transaction, like the other one-shot queries. Its index constants
    // are identical to those in getFavoriteBoardBackups.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfAreaId: Int = 0
        val _columnIndexOfAreaName: Int = 1
        val _columnIndexOfAreaSourceUrl: Int = 2
        val _columnIndexOfAreaSortOrder: Int = 3
        val _columnIndexOfCategoryId: Int = 4
        val _columnIndexOfCategoryName: Int = 5
        val _columnIndexOfCategorySourceUrl: Int = 6
        val _columnIndexOfCategorySortOrder: Int = 7
        val _columnIndexOfBoardId: Int = 8
        val _columnIndexOfBoardName: Int = 9
        val _columnIndexOfBoardSourceUrl: Int = 10
        val _columnIndexOfBoardSortOrder: Int = 11
        val _columnIndexOfBoardLastFetchedAt: Int = 12
        val _columnIndexOfBoardLastFavoriteRefreshedAt: Int = 13
        val _result: MutableList<FavoriteBoardBackupRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: FavoriteBoardBackupRow
          val _tmpAreaId: String
          _tmpAreaId = _stmt.getText(_columnIndexOfAreaId)
          val _tmpAreaName: String
          _tmpAreaName = _stmt.getText(_columnIndexOfAreaName)
          val _tmpAreaSourceUrl: String
          _tmpAreaSourceUrl = _stmt.getText(_columnIndexOfAreaSourceUrl)
          val _tmpAreaSortOrder: Int
          _tmpAreaSortOrder = _stmt.getLong(_columnIndexOfAreaSortOrder).toInt()
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpCategoryName: String
          _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
          val _tmpCategorySourceUrl: String?
          if (_stmt.isNull(_columnIndexOfCategorySourceUrl)) {
            _tmpCategorySourceUrl = null
          } else {
            _tmpCategorySourceUrl = _stmt.getText(_columnIndexOfCategorySourceUrl)
          }
          val _tmpCategorySortOrder: Int
          _tmpCategorySortOrder = _stmt.getLong(_columnIndexOfCategorySortOrder).toInt()
          val _tmpBoardId: String
          _tmpBoardId = _stmt.getText(_columnIndexOfBoardId)
          val _tmpBoardName: String
          _tmpBoardName = _stmt.getText(_columnIndexOfBoardName)
          val _tmpBoardSourceUrl: String
          _tmpBoardSourceUrl = _stmt.getText(_columnIndexOfBoardSourceUrl)
          val _tmpBoardSortOrder: Int
          _tmpBoardSortOrder = _stmt.getLong(_columnIndexOfBoardSortOrder).toInt()
          val _tmpBoardLastFetchedAt: Long?
          if (_stmt.isNull(_columnIndexOfBoardLastFetchedAt)) {
            _tmpBoardLastFetchedAt = null
          } else {
            _tmpBoardLastFetchedAt = _stmt.getLong(_columnIndexOfBoardLastFetchedAt)
          }
          val _tmpBoardLastFavoriteRefreshedAt: Long?
          if (_stmt.isNull(_columnIndexOfBoardLastFavoriteRefreshedAt)) {
            _tmpBoardLastFavoriteRefreshedAt = null
          } else {
            _tmpBoardLastFavoriteRefreshedAt = _stmt.getLong(_columnIndexOfBoardLastFavoriteRefreshedAt)
          }
          _item =
              FavoriteBoardBackupRow(_tmpAreaId,_tmpAreaName,_tmpAreaSourceUrl,_tmpAreaSortOrder,_tmpCategoryId,_tmpCategoryName,_tmpCategorySourceUrl,_tmpCategorySortOrder,_tmpBoardId,_tmpBoardName,_tmpBoardSourceUrl,_tmpBoardSortOrder,_tmpBoardLastFetchedAt,_tmpBoardLastFavoriteRefreshedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every placement for the area inside a write transaction. An area with no placements
   * deletes nothing and raises no error. This delete and upsertBoardPlacements each run their own
   * transaction, so replacing an area's placements takes two separate commits unless the caller
   * groups them.
   */
  public override suspend fun deleteBoardPlacementsForArea(areaId: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM board_placements WHERE area_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, areaId)
      // A single step() runs the DELETE. It produces no rows, so its return value is ignored.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Stamps one board's last_favorite_refreshed_at and leaves its other columns untouched. An
   * unknown boardId updates no row and does not fail.
   */
  public override suspend fun updateBoardFavoriteRefreshedAt(boardId: String,
      lastFavoriteRefreshedAt: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE boards SET last_favorite_refreshed_at = ? WHERE board_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Binds follow the placeholders in order: the timestamp fills the SET value at position 1,
      // and the id fills the WHERE at position 2.
      _stmt.bindLong(_argIndex, lastFavoriteRefreshedAt)
      _argIndex = 2
      _stmt.bindText(_argIndex, boardId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Changes only the favorite flag. Because boards is a watched table, observeBoardTree and
   * observeFavoriteBoards re-emit after this write commits.
   */
  public override suspend fun setBoardFavorite(boardId: String, isFavorite: Boolean): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE boards SET is_favorite = ? WHERE board_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Stored as 1 or 0 so that the is_favorite = 1 filters in the favorite queries match
      // exactly.
      val _tmp: Int = if (isFavorite) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, boardId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reports that this DAO needs no type converters, since every column it maps is text or integer.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
