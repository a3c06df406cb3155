package jp.zalvavo.core.database.v2

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import javax.`annotation`.processing.Generated

import jp.zalvavo.core.database.AreaEntity
import jp.zalvavo.core.database.AreaOptionRow
import jp.zalvavo.core.database.BoardCategoryEntity
import jp.zalvavo.core.database.BoardEntity
import jp.zalvavo.core.database.BoardPlacementEntity
import jp.zalvavo.core.database.BoardTreeRow
import jp.zalvavo.core.database.FavoriteBoardBackupRow
import jp.zalvavo.core.database.FavoriteBoardRow

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class V2RuntimeCatalogDao_Impl(
  __db: RoomDatabase,
) : V2RuntimeCatalogDao() {
  private val __db: RoomDatabase

  private val __insertAdapterOfV2BoardSectionEntity: EntityInsertAdapter<V2BoardSectionEntity>

  private val __upsertAdapterOfV2AreaEntity: EntityUpsertAdapter<V2AreaEntity>

  private val __upsertAdapterOfV2BoardSectionEntity: EntityUpsertAdapter<V2BoardSectionEntity>

  private val __upsertAdapterOfV2BoardEntity: EntityUpsertAdapter<V2BoardEntity>

  private val __upsertAdapterOfV2BoardRouteEntity: EntityUpsertAdapter<V2BoardRouteEntity>

  private val __upsertAdapterOfV2BoardPlacementEntity: EntityUpsertAdapter<V2BoardPlacementEntity>

  private val __upsertAdapterOfV2FavoriteBoardEntity: EntityUpsertAdapter<V2FavoriteBoardEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfV2BoardSectionEntity = V2BoardSectionInsertOrAbortAdapter()
    this.__upsertAdapterOfV2AreaEntity = EntityUpsertAdapter<V2AreaEntity>(V2AreaInsertAdapter(), V2AreaUpdateAdapter())
    this.__upsertAdapterOfV2BoardSectionEntity = EntityUpsertAdapter<V2BoardSectionEntity>(V2BoardSectionInsertAdapter(), V2BoardSectionUpdateAdapter())
    this.__upsertAdapterOfV2BoardEntity = EntityUpsertAdapter<V2BoardEntity>(V2BoardInsertAdapter(), V2BoardUpdateAdapter())
    this.__upsertAdapterOfV2BoardRouteEntity = EntityUpsertAdapter<V2BoardRouteEntity>(V2BoardRouteInsertAdapter(), V2BoardRouteUpdateAdapter())
    this.__upsertAdapterOfV2BoardPlacementEntity = EntityUpsertAdapter<V2BoardPlacementEntity>(V2BoardPlacementInsertAdapter(), V2BoardPlacementUpdateAdapter())
    this.__upsertAdapterOfV2FavoriteBoardEntity = EntityUpsertAdapter<V2FavoriteBoardEntity>(object : EntityInsertAdapter<V2FavoriteBoardEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `favorite_boards` (`board_key`,`preferred_board_route_key`,`added_at`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: V2FavoriteBoardEntity) {
        statement.bindLong(1, entity.boardKey)
        statement.bindLong(2, entity.preferredBoardRouteKey)
        statement.bindLong(3, entity.addedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<V2FavoriteBoardEntity>() {
      protected override fun createQuery(): String = "UPDATE `favorite_boards` SET `board_key` = ?,`preferred_board_route_key` = ?,`added_at` = ? WHERE `board_key` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: V2FavoriteBoardEntity) {
        statement.bindLong(1, entity.boardKey)
        statement.bindLong(2, entity.preferredBoardRouteKey)
        statement.bindLong(3, entity.addedAt)
        statement.bindLong(4, entity.boardKey)
      }
    })
  }

  protected override suspend fun insertSection(section: V2BoardSectionEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2BoardSectionEntity.insertAndReturnId(_connection, section)
  }

  public override suspend fun ensureSearchBoardRoute(
    route: SourceRoute,
    boardName: String,
    now: Long,
  ): Long = performInTransactionSuspending(__db) {
        super@V2RuntimeCatalogDao_Impl.ensureSearchBoardRoute(route, boardName, now)
    }

  public override suspend fun replaceDiscoveredAreas(kind: String, areas: List<V2RuntimeAreaInput>): Unit = performInTransactionSuspending(__db) {
        super@V2RuntimeCatalogDao_Impl.replaceDiscoveredAreas(kind, areas)
    }

  public override suspend fun replaceRuntimeAreaCatalog(
    areaKey: Long,
    categories: List<V2RuntimeCategoryInput>,
    boards: List<V2RuntimeBoardInput>,
    fetchedAt: Long,
  ): Unit = performInTransactionSuspending(__db) {
        super@V2RuntimeCatalogDao_Impl.replaceRuntimeAreaCatalog(areaKey, categories, boards, fetchedAt)
    }

  public override suspend fun upsertRuntimeCatalogReference(
    area: V2RuntimeAreaInput,
    category: V2RuntimeCategoryInput,
    board: V2RuntimeBoardInput,
    isFavorite: Boolean,
    lastFavoriteRefreshedAt: Long?,
  ): Unit = performInTransactionSuspending(__db) {
        super@V2RuntimeCatalogDao_Impl.upsertRuntimeCatalogReference(area, category, board, isFavorite, lastFavoriteRefreshedAt)
    }

  public override suspend fun upsertAreas(areas: List<AreaEntity>): Unit = performInTransactionSuspending(__db) {
        super@V2RuntimeCatalogDao_Impl.upsertAreas(areas)
    }

  public override suspend fun upsertCategories(categories: List<BoardCategoryEntity>): Unit = performInTransactionSuspending(__db) {
        super@V2RuntimeCatalogDao_Impl.upsertCategories(categories)
    }

  public override suspend fun replaceCategoriesForArea(areaId: String, categories: List<BoardCategoryEntity>): Unit = performInTransactionSuspending(__db) {
        super@V2RuntimeCatalogDao_Impl.replaceCategoriesForArea(areaId, categories)
    }

  public override suspend fun upsertBoards(boards: List<BoardEntity>): Unit = performInTransactionSuspending(__db) {
        super@V2RuntimeCatalogDao_Impl.upsertBoards(boards)
    }

  public override suspend fun upsertBoardPlacements(placements: List<BoardPlacementEntity>): Unit = performInTransactionSuspending(__db) {
        super@V2RuntimeCatalogDao_Impl.upsertBoardPlacements(placements)
    }

  public override suspend fun setBoardFavorite(boardId: String, isFavorite: Boolean): Unit = performInTransactionSuspending(__db) {
        super@V2RuntimeCatalogDao_Impl.setBoardFavorite(boardId, isFavorite)
    }

  public override suspend fun setRuntimeBoardFavorite(boardRouteKey: Long, isFavorite: Boolean): Unit = performInTransactionSuspending(__db) {
        super@V2RuntimeCatalogDao_Impl.setRuntimeBoardFavorite(boardRouteKey, isFavorite)
    }

  protected override suspend fun upsertArea(area: V2AreaEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfV2AreaEntity.upsert(_connection, area)
  }

  protected override suspend fun upsertSection(section: V2BoardSectionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfV2BoardSectionEntity.upsert(_connection, section)
  }

  protected override suspend fun upsertBoardIdentity(board: V2BoardEntity): Long = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfV2BoardEntity.upsertAndReturnId(_connection, board)
  }

  protected override suspend fun upsertBoardRoute(route: V2BoardRouteEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfV2BoardRouteEntity.upsert(_connection, route)
  }

  protected override suspend fun upsertPlacement(placement: V2BoardPlacementEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfV2BoardPlacementEntity.upsert(_connection, placement)
  }

  protected override suspend fun upsertFavoriteBoard(favorite: V2FavoriteBoardEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfV2FavoriteBoardEntity.upsert(_connection, favorite)
  }

  public override suspend fun areaCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM areas WHERE is_available = 1"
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

  public override suspend fun totalAreaCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM areas"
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

  public override fun observeRuntimeAreas(): Flow<List<V2RuntimeAreaRow>> {
    val _sql: String = """
        SELECT
            area_key AS areaKey,
            CASE
                WHEN source_ctrid = '0' THEN source_acode
                ELSE source_acode || ':' || source_ctrid
            END AS areaId,
            source_acode AS sourceAcode,
            source_ctrid AS sourceCtrid,
            kind,
            name AS areaName,
            source_url AS areaSourceUrl,
            sort_order AS areaSortOrder
        FROM areas
        WHERE is_available = 1
        ORDER BY
            CASE WHEN kind = 'domestic' THEN 0 ELSE 1 END,
            sort_order,
            area_key
        """
    return createFlow(__db, false, arrayOf("areas")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _cursorIndexOfAreaKey: Int = 0
        val _cursorIndexOfAreaId: Int = 1
        val _cursorIndexOfSourceAcode: Int = 2
        val _cursorIndexOfSourceCtrid: Int = 3
        val _cursorIndexOfKind: Int = 4
        val _cursorIndexOfAreaName: Int = 5
        val _cursorIndexOfAreaSourceUrl: Int = 6
        val _cursorIndexOfAreaSortOrder: Int = 7
        val _result: MutableList<V2RuntimeAreaRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: V2RuntimeAreaRow
          val _tmpAreaKey: Long
          _tmpAreaKey = _stmt.getLong(_cursorIndexOfAreaKey)
          val _tmpAreaId: String
          _tmpAreaId = _stmt.getText(_cursorIndexOfAreaId)
          val _tmpSourceAcode: String
          _tmpSourceAcode = _stmt.getText(_cursorIndexOfSourceAcode)
          val _tmpSourceCtrid: String
          _tmpSourceCtrid = _stmt.getText(_cursorIndexOfSourceCtrid)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_cursorIndexOfKind)
          val _tmpAreaName: String
          _tmpAreaName = _stmt.getText(_cursorIndexOfAreaName)
          val _tmpAreaSourceUrl: String
          _tmpAreaSourceUrl = _stmt.getText(_cursorIndexOfAreaSourceUrl)
          val _tmpAreaSortOrder: Int
          _tmpAreaSortOrder = _stmt.getLong(_cursorIndexOfAreaSortOrder).toInt()
          _item = V2RuntimeAreaRow(_tmpAreaKey,_tmpAreaId,_tmpSourceAcode,_tmpSourceCtrid,_tmpKind,_tmpAreaName,_tmpAreaSourceUrl,_tmpAreaSortOrder)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  protected override suspend fun findAreaByRoute(
    source: String,
    sourceAcode: String,
    sourceCtrid: String,
  ): V2AreaEntity? {
    val _sql: String = """
        SELECT * FROM areas
        WHERE source = ?
          AND source_acode = ?
          AND source_ctrid = ?
        LIMIT 1
        """
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, source)
        _argIndex = 2
        _stmt.bindText(_argIndex, sourceAcode)
        _argIndex = 3
        _stmt.bindText(_argIndex, sourceCtrid)
        val _columnIndexOfAreaKey: Int = getColumnIndexOrThrow(_stmt, "area_key")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfSourceAcode: Int = getColumnIndexOrThrow(_stmt, "source_acode")
        val _columnIndexOfSourceCtrid: Int = getColumnIndexOrThrow(_stmt, "source_ctrid")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "source_url")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfCatalogGeneration: Int = getColumnIndexOrThrow(_stmt, "catalog_generation")
        val _columnIndexOfIsAvailable: Int = getColumnIndexOrThrow(_stmt, "is_available")
        val _columnIndexOfLastSeenAt: Int = getColumnIndexOrThrow(_stmt, "last_seen_at")
        val _columnIndexOfLastFetchedAt: Int = getColumnIndexOrThrow(_stmt, "last_fetched_at")
        val _result: V2AreaEntity?
        if (_stmt.step()) {
          val _tmpAreaKey: Long
          _tmpAreaKey = _stmt.getLong(_columnIndexOfAreaKey)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpSourceAcode_1: String
          _tmpSourceAcode_1 = _stmt.getText(_columnIndexOfSourceAcode)
          val _tmpSourceCtrid_1: String
          _tmpSourceCtrid_1 = _stmt.getText(_columnIndexOfSourceCtrid)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSourceUrl: String
          _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCatalogGeneration: Long
          _tmpCatalogGeneration = _stmt.getLong(_columnIndexOfCatalogGeneration)
          val _tmpIsAvailable: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsAvailable).toInt()
          _tmpIsAvailable = _tmp != 0
          val _tmpLastSeenAt: Long
          _tmpLastSeenAt = _stmt.getLong(_columnIndexOfLastSeenAt)
          val _tmpLastFetchedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastFetchedAt)) {
            _tmpLastFetchedAt = null
          } else {
            _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt)
          }
          _result = V2AreaEntity(_tmpAreaKey,_tmpSource,_tmpSourceAcode_1,_tmpSourceCtrid_1,_tmpKind,_tmpName,_tmpSourceUrl,_tmpSortOrder,_tmpCatalogGeneration,_tmpIsAvailable,_tmpLastSeenAt,_tmpLastFetchedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getRuntimeArea(areaKey: Long): V2AreaEntity? {
    val _sql: String = "SELECT * FROM areas WHERE area_key = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, areaKey)
        val _columnIndexOfAreaKey: Int = getColumnIndexOrThrow(_stmt, "area_key")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfSourceAcode: Int = getColumnIndexOrThrow(_stmt, "source_acode")
        val _columnIndexOfSourceCtrid: Int = getColumnIndexOrThrow(_stmt, "source_ctrid")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "source_url")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfCatalogGeneration: Int = getColumnIndexOrThrow(_stmt, "catalog_generation")
        val _columnIndexOfIsAvailable: Int = getColumnIndexOrThrow(_stmt, "is_available")
        val _columnIndexOfLastSeenAt: Int = getColumnIndexOrThrow(_stmt, "last_seen_at")
        val _columnIndexOfLastFetchedAt: Int = getColumnIndexOrThrow(_stmt, "last_fetched_at")
        val _result: V2AreaEntity?
        if (_stmt.step()) {
          val _tmpAreaKey: Long
          _tmpAreaKey = _stmt.getLong(_columnIndexOfAreaKey)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpSourceAcode: String
          _tmpSourceAcode = _stmt.getText(_columnIndexOfSourceAcode)
          val _tmpSourceCtrid: String
          _tmpSourceCtrid = _stmt.getText(_columnIndexOfSourceCtrid)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSourceUrl: String
          _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCatalogGeneration: Long
          _tmpCatalogGeneration = _stmt.getLong(_columnIndexOfCatalogGeneration)
          val _tmpIsAvailable: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsAvailable).toInt()
          _tmpIsAvailable = _tmp != 0
          val _tmpLastSeenAt: Long
          _tmpLastSeenAt = _stmt.getLong(_columnIndexOfLastSeenAt)
          val _tmpLastFetchedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastFetchedAt)) {
            _tmpLastFetchedAt = null
          } else {
            _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt)
          }
          _result = V2AreaEntity(_tmpAreaKey,_tmpSource,_tmpSourceAcode,_tmpSourceCtrid,_tmpKind,_tmpName,_tmpSourceUrl,_tmpSortOrder,_tmpCatalogGeneration,_tmpIsAvailable,_tmpLastSeenAt,_tmpLastFetchedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeAreas(): Flow<List<AreaOptionRow>> {
    val _sql: String = """
        SELECT
            source_acode AS areaId,
            name AS areaName,
            sort_order AS areaSortOrder
        FROM areas
        WHERE is_available = 1
        ORDER BY sort_order, area_key
        """
    return createFlow(__db, false, arrayOf("areas")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _cursorIndexOfAreaId: Int = 0
        val _cursorIndexOfAreaName: Int = 1
        val _cursorIndexOfAreaSortOrder: Int = 2
        val _result: MutableList<AreaOptionRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: AreaOptionRow
          val _tmpAreaId: String
          _tmpAreaId = _stmt.getText(_cursorIndexOfAreaId)
          val _tmpAreaName: String
          _tmpAreaName = _stmt.getText(_cursorIndexOfAreaName)
          val _tmpAreaSortOrder: Int
          _tmpAreaSortOrder = _stmt.getLong(_cursorIndexOfAreaSortOrder).toInt()
          _item = AreaOptionRow(_tmpAreaId,_tmpAreaName,_tmpAreaSortOrder)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeBoardTree(): Flow<List<BoardTreeRow>> {
    val _sql: String = """
        SELECT
            a.source_acode AS areaId,
            a.name AS areaName,
            a.sort_order AS areaSortOrder,
            br.source_category_id AS categoryId,
            s.name AS categoryName,
            s.sort_order AS categorySortOrder,
            b.source_board_id AS boardId,
            COALESCE(bp.display_name, b.canonical_name) AS boardName,
            bp.sort_order AS boardSortOrder,
            br.source_url AS boardSourceUrl,
            CASE WHEN fb.board_key IS NULL THEN 0 ELSE 1 END AS boardIsFavorite
        FROM areas a
        LEFT JOIN board_sections s
            ON s.area_key = a.area_key
           AND s.catalog_generation = a.catalog_generation
        LEFT JOIN board_placements bp ON bp.section_key = s.section_key
        LEFT JOIN board_routes br ON br.board_route_key = bp.board_route_key
        LEFT JOIN boards b ON b.board_key = br.board_key
        LEFT JOIN favorite_boards fb ON fb.board_key = b.board_key
        WHERE a.is_available = 1
        ORDER BY a.sort_order, s.sort_order, bp.sort_order, b.board_key
        """
    return createFlow(__db, false, arrayOf("areas", "board_sections", "board_placements", "board_routes", "boards", "favorite_boards")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _cursorIndexOfAreaId: Int = 0
        val _cursorIndexOfAreaName: Int = 1
        val _cursorIndexOfAreaSortOrder: Int = 2
        val _cursorIndexOfCategoryId: Int = 3
        val _cursorIndexOfCategoryName: Int = 4
        val _cursorIndexOfCategorySortOrder: Int = 5
        val _cursorIndexOfBoardId: Int = 6
        val _cursorIndexOfBoardName: Int = 7
        val _cursorIndexOfBoardSortOrder: Int = 8
        val _cursorIndexOfBoardSourceUrl: Int = 9
        val _cursorIndexOfBoardIsFavorite: Int = 10
        val _result: MutableList<BoardTreeRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: BoardTreeRow
          val _tmpAreaId: String
          _tmpAreaId = _stmt.getText(_cursorIndexOfAreaId)
          val _tmpAreaName: String
          _tmpAreaName = _stmt.getText(_cursorIndexOfAreaName)
          val _tmpAreaSortOrder: Int
          _tmpAreaSortOrder = _stmt.getLong(_cursorIndexOfAreaSortOrder).toInt()
          val _tmpCategoryId: String?
          if (_stmt.isNull(_cursorIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = _stmt.getText(_cursorIndexOfCategoryId)
          }
          val _tmpCategoryName: String?
          if (_stmt.isNull(_cursorIndexOfCategoryName)) {
            _tmpCategoryName = null
          } else {
            _tmpCategoryName = _stmt.getText(_cursorIndexOfCategoryName)
          }
          val _tmpCategorySortOrder: Int?
          if (_stmt.isNull(_cursorIndexOfCategorySortOrder)) {
            _tmpCategorySortOrder = null
          } else {
            _tmpCategorySortOrder = _stmt.getLong(_cursorIndexOfCategorySortOrder).toInt()
          }
          val _tmpBoardId: String?
          if (_stmt.isNull(_cursorIndexOfBoardId)) {
            _tmpBoardId = null
          } else {
            _tmpBoardId = _stmt.getText(_cursorIndexOfBoardId)
          }
          val _tmpBoardName: String?
          if (_stmt.isNull(_cursorIndexOfBoardName)) {
            _tmpBoardName = null
          } else {
            _tmpBoardName = _stmt.getText(_cursorIndexOfBoardName)
          }
          val _tmpBoardSortOrder: Int?
          if (_stmt.isNull(_cursorIndexOfBoardSortOrder)) {
            _tmpBoardSortOrder = null
          } else {
            _tmpBoardSortOrder = _stmt.getLong(_cursorIndexOfBoardSortOrder).toInt()
          }
          val _tmpBoardSourceUrl: String?
          if (_stmt.isNull(_cursorIndexOfBoardSourceUrl)) {
            _tmpBoardSourceUrl = null
          } else {
            _tmpBoardSourceUrl = _stmt.getText(_cursorIndexOfBoardSourceUrl)
          }
          val _tmp: Int?
          if (_stmt.isNull(_cursorIndexOfBoardIsFavorite)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_cursorIndexOfBoardIsFavorite).toInt()
          }
          val _tmpBoardIsFavorite: Boolean?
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

  public override fun observeRuntimeBoardTree(): Flow<List<V2RuntimeBoardTreeRow>> {
    val _sql: String = """
        SELECT
            a.area_key AS areaKey,
            a.source_acode AS sourceAcode,
            a.source_ctrid AS sourceCtrid,
            a.kind AS areaKind,
            a.name AS areaName,
            a.sort_order AS areaSortOrder,
            s.section_key AS sectionKey,
            br.source_category_id AS categoryId,
            s.name AS categoryName,
            s.sort_order AS categorySortOrder,
            b.board_key AS boardKey,
            br.board_route_key AS boardRouteKey,
            b.source_board_id AS boardId,
            COALESCE(bp.display_name, b.canonical_name) AS boardName,
            bp.sort_order AS boardSortOrder,
            br.source_url AS boardSourceUrl,
            CASE WHEN fb.board_key IS NULL THEN 0 ELSE 1 END AS boardIsFavorite
        FROM areas a
        LEFT JOIN board_sections s
            ON s.area_key = a.area_key
           AND s.catalog_generation = a.catalog_generation
        LEFT JOIN board_placements bp ON bp.section_key = s.section_key
        LEFT JOIN board_routes br ON br.board_route_key = bp.board_route_key
        LEFT JOIN boards b ON b.board_key = br.board_key
        LEFT JOIN favorite_boards fb ON fb.board_key = b.board_key
        WHERE a.is_available = 1
        ORDER BY
            CASE WHEN a.kind = 'domestic' THEN 0 ELSE 1 END,
            a.sort_order,
            s.sort_order,
            bp.sort_order,
            b.board_key
        """
    return createFlow(__db, false, arrayOf("areas", "board_sections", "board_placements", "board_routes", "boards", "favorite_boards")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _cursorIndexOfAreaKey: Int = 0
        val _cursorIndexOfSourceAcode: Int = 1
        val _cursorIndexOfSourceCtrid: Int = 2
        val _cursorIndexOfAreaKind: Int = 3
        val _cursorIndexOfAreaName: Int = 4
        val _cursorIndexOfAreaSortOrder: Int = 5
        val _cursorIndexOfSectionKey: Int = 6
        val _cursorIndexOfCategoryId: Int = 7
        val _cursorIndexOfCategoryName: Int = 8
        val _cursorIndexOfCategorySortOrder: Int = 9
        val _cursorIndexOfBoardKey: Int = 10
        val _cursorIndexOfBoardRouteKey: Int = 11
        val _cursorIndexOfBoardId: Int = 12
        val _cursorIndexOfBoardName: Int = 13
        val _cursorIndexOfBoardSortOrder: Int = 14
        val _cursorIndexOfBoardSourceUrl: Int = 15
        val _cursorIndexOfBoardIsFavorite: Int = 16
        val _result: MutableList<V2RuntimeBoardTreeRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: V2RuntimeBoardTreeRow
          val _tmpAreaKey: Long
          _tmpAreaKey = _stmt.getLong(_cursorIndexOfAreaKey)
          val _tmpSourceAcode: String
          _tmpSourceAcode = _stmt.getText(_cursorIndexOfSourceAcode)
          val _tmpSourceCtrid: String
          _tmpSourceCtrid = _stmt.getText(_cursorIndexOfSourceCtrid)
          val _tmpAreaKind: String
          _tmpAreaKind = _stmt.getText(_cursorIndexOfAreaKind)
          val _tmpAreaName: String
          _tmpAreaName = _stmt.getText(_cursorIndexOfAreaName)
          val _tmpAreaSortOrder: Int
          _tmpAreaSortOrder = _stmt.getLong(_cursorIndexOfAreaSortOrder).toInt()
          val _tmpSectionKey: Long?
          if (_stmt.isNull(_cursorIndexOfSectionKey)) {
            _tmpSectionKey = null
          } else {
            _tmpSectionKey = _stmt.getLong(_cursorIndexOfSectionKey)
          }
          val _tmpCategoryId: String?
          if (_stmt.isNull(_cursorIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = _stmt.getText(_cursorIndexOfCategoryId)
          }
          val _tmpCategoryName: String?
          if (_stmt.isNull(_cursorIndexOfCategoryName)) {
            _tmpCategoryName = null
          } else {
            _tmpCategoryName = _stmt.getText(_cursorIndexOfCategoryName)
          }
          val _tmpCategorySortOrder: Int?
          if (_stmt.isNull(_cursorIndexOfCategorySortOrder)) {
            _tmpCategorySortOrder = null
          } else {
            _tmpCategorySortOrder = _stmt.getLong(_cursorIndexOfCategorySortOrder).toInt()
          }
          val _tmpBoardKey: Long?
          if (_stmt.isNull(_cursorIndexOfBoardKey)) {
            _tmpBoardKey = null
          } else {
            _tmpBoardKey = _stmt.getLong(_cursorIndexOfBoardKey)
          }
          val _tmpBoardRouteKey: Long?
          if (_stmt.isNull(_cursorIndexOfBoardRouteKey)) {
            _tmpBoardRouteKey = null
          } else {
            _tmpBoardRouteKey = _stmt.getLong(_cursorIndexOfBoardRouteKey)
          }
          val _tmpBoardId: String?
          if (_stmt.isNull(_cursorIndexOfBoardId)) {
            _tmpBoardId = null
          } else {
            _tmpBoardId = _stmt.getText(_cursorIndexOfBoardId)
          }
          val _tmpBoardName: String?
          if (_stmt.isNull(_cursorIndexOfBoardName)) {
            _tmpBoardName = null
          } else {
            _tmpBoardName = _stmt.getText(_cursorIndexOfBoardName)
          }
          val _tmpBoardSortOrder: Int?
          if (_stmt.isNull(_cursorIndexOfBoardSortOrder)) {
            _tmpBoardSortOrder = null
          } else {
            _tmpBoardSortOrder = _stmt.getLong(_cursorIndexOfBoardSortOrder).toInt()
          }
          val _tmpBoardSourceUrl: String?
          if (_stmt.isNull(_cursorIndexOfBoardSourceUrl)) {
            _tmpBoardSourceUrl = null
          } else {
            _tmpBoardSourceUrl = _stmt.getText(_cursorIndexOfBoardSourceUrl)
          }
          val _tmp: Int?
          if (_stmt.isNull(_cursorIndexOfBoardIsFavorite)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_cursorIndexOfBoardIsFavorite).toInt()
          }
          val _tmpBoardIsFavorite: Boolean?
          _tmpBoardIsFavorite = _tmp?.let { it != 0 }
          _item = V2RuntimeBoardTreeRow(_tmpAreaKey,_tmpSourceAcode,_tmpSourceCtrid,_tmpAreaKind,_tmpAreaName,_tmpAreaSortOrder,_tmpSectionKey,_tmpCategoryId,_tmpCategoryName,_tmpCategorySortOrder,_tmpBoardKey,_tmpBoardRouteKey,_tmpBoardId,_tmpBoardName,_tmpBoardSortOrder,_tmpBoardSourceUrl,_tmpBoardIsFavorite)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getRuntimeBoardRoute(boardRouteKey: Long): V2RuntimeBoardRouteRow? {
    val _sql: String = """
        SELECT
            b.board_key AS boardKey,
            br.board_route_key AS boardRouteKey,
            a.area_key AS areaKey,
            a.source_acode AS sourceAcode,
            a.source_ctrid AS sourceCtrid,
            a.kind AS areaKind,
            a.name AS areaName,
            br.source_category_id AS categoryId,
            b.source_board_id AS boardId,
            b.canonical_name AS boardName,
            br.source_url AS sourceUrl,
            CASE WHEN fb.board_key IS NULL THEN 0 ELSE 1 END AS isFavorite,
            br.last_fetched_at AS lastFetchedAt,
            b.last_favorite_refreshed_at AS lastFavoriteRefreshedAt
        FROM board_routes br
        INNER JOIN boards b ON b.board_key = br.board_key
        INNER JOIN areas a ON a.area_key = br.area_key
        LEFT JOIN favorite_boards fb ON fb.board_key = b.board_key
        WHERE br.board_route_key = ?
        LIMIT 1
        """
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, boardRouteKey)
        val _columnIndexOfBoardKey: Int = 0
        val _columnIndexOfBoardRouteKey: Int = 1
        val _columnIndexOfAreaKey: Int = 2
        val _columnIndexOfSourceAcode: Int = 3
        val _columnIndexOfSourceCtrid: Int = 4
        val _columnIndexOfAreaKind: Int = 5
        val _columnIndexOfAreaName: Int = 6
        val _columnIndexOfCategoryId: Int = 7
        val _columnIndexOfBoardId: Int = 8
        val _columnIndexOfBoardName: Int = 9
        val _columnIndexOfSourceUrl: Int = 10
        val _columnIndexOfIsFavorite: Int = 11
        val _columnIndexOfLastFetchedAt: Int = 12
        val _columnIndexOfLastFavoriteRefreshedAt: Int = 13
        val _result: V2RuntimeBoardRouteRow?
        if (_stmt.step()) {
          val _tmpBoardKey: Long
          _tmpBoardKey = _stmt.getLong(_columnIndexOfBoardKey)
          val _tmpBoardRouteKey: Long
          _tmpBoardRouteKey = _stmt.getLong(_columnIndexOfBoardRouteKey)
          val _tmpAreaKey: Long
          _tmpAreaKey = _stmt.getLong(_columnIndexOfAreaKey)
          val _tmpSourceAcode: String
          _tmpSourceAcode = _stmt.getText(_columnIndexOfSourceAcode)
          val _tmpSourceCtrid: String
          _tmpSourceCtrid = _stmt.getText(_columnIndexOfSourceCtrid)
          val _tmpAreaKind: String
          _tmpAreaKind = _stmt.getText(_columnIndexOfAreaKind)
          val _tmpAreaName: String
          _tmpAreaName = _stmt.getText(_columnIndexOfAreaName)
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpBoardId: String
          _tmpBoardId = _stmt.getText(_columnIndexOfBoardId)
          val _tmpBoardName: String
          _tmpBoardName = _stmt.getText(_columnIndexOfBoardName)
          val _tmpSourceUrl: String
          _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          val _tmpIsFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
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
          _result = V2RuntimeBoardRouteRow(_tmpBoardKey,_tmpBoardRouteKey,_tmpAreaKey,_tmpSourceAcode,_tmpSourceCtrid,_tmpAreaKind,_tmpAreaName,_tmpCategoryId,_tmpBoardId,_tmpBoardName,_tmpSourceUrl,_tmpIsFavorite,_tmpLastFetchedAt,_tmpLastFavoriteRefreshedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPreferredRuntimeBoardRouteKey(boardId: String): Long? {
    val _sql: String = """
        SELECT br.board_route_key
        FROM boards b
        INNER JOIN board_routes br ON br.board_key = b.board_key
        LEFT JOIN favorite_boards fb ON fb.board_key = b.board_key
        WHERE b.source = 'bakusai' AND b.source_board_id = ?
        ORDER BY
            CASE WHEN fb.preferred_board_route_key = br.board_route_key THEN 0 ELSE 1 END,
            br.is_available DESC,
            br.last_seen_at DESC,
            br.board_route_key
        LIMIT 1
        """
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, boardId)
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

  public override suspend fun getRuntimeBoardRouteBySource(
    source: String,
    sourceAcode: String,
    sourceCtrid: String,
    sourceCategoryId: String,
    boardId: String,
  ): V2RuntimeBoardRouteRow? {
    val _sql: String = """
        SELECT
            b.board_key AS boardKey,
            br.board_route_key AS boardRouteKey,
            a.area_key AS areaKey,
            a.source_acode AS sourceAcode,
            a.source_ctrid AS sourceCtrid,
            a.kind AS areaKind,
            a.name AS areaName,
            br.source_category_id AS categoryId,
            b.source_board_id AS boardId,
            b.canonical_name AS boardName,
            br.source_url AS sourceUrl,
            CASE WHEN fb.board_key IS NULL THEN 0 ELSE 1 END AS isFavorite,
            br.last_fetched_at AS lastFetchedAt,
            b.last_favorite_refreshed_at AS lastFavoriteRefreshedAt
        FROM board_routes br
        INNER JOIN boards b ON b.board_key = br.board_key
        INNER JOIN areas a ON a.area_key = br.area_key
        LEFT JOIN favorite_boards fb ON fb.board_key = b.board_key
        WHERE a.source = ?
          AND a.source_acode = ?
          AND a.source_ctrid = ?
          AND br.source_category_id = ?
          AND b.source_board_id = ?
        LIMIT 1
        """
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, source)
        _argIndex = 2
        _stmt.bindText(_argIndex, sourceAcode)
        _argIndex = 3
        _stmt.bindText(_argIndex, sourceCtrid)
        _argIndex = 4
        _stmt.bindText(_argIndex, sourceCategoryId)
        _argIndex = 5
        _stmt.bindText(_argIndex, boardId)
        val _columnIndexOfBoardKey: Int = 0
        val _columnIndexOfBoardRouteKey: Int = 1
        val _columnIndexOfAreaKey: Int = 2
        val _columnIndexOfSourceAcode: Int = 3
        val _columnIndexOfSourceCtrid: Int = 4
        val _columnIndexOfAreaKind: Int = 5
        val _columnIndexOfAreaName: Int = 6
        val _columnIndexOfCategoryId: Int = 7
        val _columnIndexOfBoardId: Int = 8
        val _columnIndexOfBoardName: Int = 9
        val _columnIndexOfSourceUrl: Int = 10
        val _columnIndexOfIsFavorite: Int = 11
        val _columnIndexOfLastFetchedAt: Int = 12
        val _columnIndexOfLastFavoriteRefreshedAt: Int = 13
        val _result: V2RuntimeBoardRouteRow?
        if (_stmt.step()) {
          val _tmpBoardKey: Long
          _tmpBoardKey = _stmt.getLong(_columnIndexOfBoardKey)
          val _tmpBoardRouteKey: Long
          _tmpBoardRouteKey = _stmt.getLong(_columnIndexOfBoardRouteKey)
          val _tmpAreaKey: Long
          _tmpAreaKey = _stmt.getLong(_columnIndexOfAreaKey)
          val _tmpSourceAcode: String
          _tmpSourceAcode = _stmt.getText(_columnIndexOfSourceAcode)
          val _tmpSourceCtrid: String
          _tmpSourceCtrid = _stmt.getText(_columnIndexOfSourceCtrid)
          val _tmpAreaKind: String
          _tmpAreaKind = _stmt.getText(_columnIndexOfAreaKind)
          val _tmpAreaName: String
          _tmpAreaName = _stmt.getText(_columnIndexOfAreaName)
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpBoardId: String
          _tmpBoardId = _stmt.getText(_columnIndexOfBoardId)
          val _tmpBoardName: String
          _tmpBoardName = _stmt.getText(_columnIndexOfBoardName)
          val _tmpSourceUrl: String
          _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          val _tmpIsFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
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
          _result = V2RuntimeBoardRouteRow(_tmpBoardKey,_tmpBoardRouteKey,_tmpAreaKey,_tmpSourceAcode,_tmpSourceCtrid,_tmpAreaKind,_tmpAreaName,_tmpCategoryId,_tmpBoardId,_tmpBoardName,_tmpSourceUrl,_tmpIsFavorite,_tmpLastFetchedAt,_tmpLastFavoriteRefreshedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun countRuntimeBoardPlacements(areaKey: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM board_placements WHERE area_key = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, areaKey)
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

  public override suspend fun countRuntimeCategories(areaKey: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM board_sections WHERE area_key = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, areaKey)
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

  public override suspend fun countRuntimeBoardRoutes(areaKey: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM board_routes WHERE area_key = ? AND is_available = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, areaKey)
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

  public override suspend fun getRuntimeBoardLastFetchedAt(areaKey: Long): Long? {
    val _sql: String = "SELECT MAX(last_fetched_at) FROM board_routes WHERE area_key = ? AND is_available = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, areaKey)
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

  public override suspend fun getBoard(boardId: String): BoardEntity? {
    val _sql: String = """
        SELECT
            b.source_board_id AS board_id,
            a.source_acode AS area_id,
            br.source_category_id AS category_id,
            b.canonical_name AS name,
            br.source_url AS source_url,
            COALESCE(bp.sort_order, 0) AS sort_order,
            CASE WHEN fb.board_key IS NULL THEN 0 ELSE 1 END AS is_favorite,
            b.last_fetched_at AS last_fetched_at,
            b.last_favorite_refreshed_at AS last_favorite_refreshed_at
        FROM boards b
        INNER JOIN board_routes br ON br.board_key = b.board_key
        INNER JOIN areas a ON a.area_key = br.area_key
        LEFT JOIN board_placements bp ON bp.board_route_key = br.board_route_key
        LEFT JOIN favorite_boards fb ON fb.board_key = b.board_key
        WHERE b.source = 'bakusai' AND b.source_board_id = ?
        ORDER BY
            CASE WHEN fb.preferred_board_route_key = br.board_route_key THEN 0 ELSE 1 END,
            br.is_available DESC,
            br.last_seen_at DESC,
            br.board_route_key ASC
        LIMIT 1
        """
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, boardId)
        val _columnIndexOfBoardId: Int = 0
        val _columnIndexOfAreaId: Int = 1
        val _columnIndexOfCategoryId: Int = 2
        val _columnIndexOfName: Int = 3
        val _columnIndexOfSourceUrl: Int = 4
        val _columnIndexOfSortOrder: Int = 5
        val _columnIndexOfIsFavorite: Int = 6
        val _columnIndexOfLastFetchedAt: Int = 7
        val _columnIndexOfLastFavoriteRefreshedAt: Int = 8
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

  public override suspend fun countBoardsForArea(areaId: String): Int {
    val _sql: String = """
        SELECT COUNT(DISTINCT br.board_key)
        FROM board_routes br
        INNER JOIN areas a ON a.area_key = br.area_key
        WHERE a.source = 'bakusai' AND a.source_acode = ? AND a.source_ctrid = '0'
        """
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

  public override suspend fun countBoardPlacementsForArea(areaId: String): Int {
    val _sql: String = """
        SELECT COUNT(*)
        FROM board_placements bp
        INNER JOIN areas a ON a.area_key = bp.area_key
        WHERE a.source = 'bakusai' AND a.source_acode = ? AND a.source_ctrid = '0'
        """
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

  public override suspend fun countCategoriesForArea(areaId: String): Int {
    val _sql: String = """
        SELECT COUNT(*)
        FROM board_sections s
        INNER JOIN areas a ON a.area_key = s.area_key
        WHERE a.source = 'bakusai' AND a.source_acode = ? AND a.source_ctrid = '0'
        """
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

  public override suspend fun getBoardLastFetchedAt(areaId: String): Long? {
    val _sql: String = """
        SELECT MAX(br.last_fetched_at)
        FROM board_routes br
        INNER JOIN areas a ON a.area_key = br.area_key
        WHERE a.source = 'bakusai' AND a.source_acode = ? AND a.source_ctrid = '0'
        """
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
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeFavoriteBoards(): Flow<List<FavoriteBoardRow>> {
    val _sql: String = """
        SELECT
            b.source_board_id AS boardId,
            b.canonical_name AS boardName,
            a.source_acode AS areaId,
            a.name AS areaName,
            br.source_category_id AS categoryId,
            COALESCE(s.name, br.source_category_id) AS categoryName
        FROM favorite_boards fb
        INNER JOIN boards b ON b.board_key = fb.board_key
        INNER JOIN board_routes br ON br.board_route_key = fb.preferred_board_route_key
        INNER JOIN areas a ON a.area_key = br.area_key
        LEFT JOIN board_sections s
            ON s.section_key = COALESCE(
                (
                SELECT bp2.section_key
                FROM board_placements bp2
                INNER JOIN board_sections s2 ON s2.section_key = bp2.section_key
                WHERE bp2.board_route_key = br.board_route_key
                  AND s2.area_key = br.area_key
                ORDER BY s2.catalog_generation DESC, s2.sort_order, bp2.sort_order, s2.section_key
                LIMIT 1
                ),
                (
                    SELECT s3.section_key
                    FROM board_sections s3
                    WHERE s3.area_key = br.area_key
                      AND s3.source_category_id = br.source_category_id
                    ORDER BY s3.catalog_generation DESC, s3.sort_order, s3.section_key
                    LIMIT 1
                )
           )
        ORDER BY a.sort_order, s.sort_order, b.canonical_name, b.board_key
        """
    return createFlow(__db, false, arrayOf("favorite_boards", "boards", "board_routes", "areas", "board_sections", "board_placements")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _cursorIndexOfBoardId: Int = 0
        val _cursorIndexOfBoardName: Int = 1
        val _cursorIndexOfAreaId: Int = 2
        val _cursorIndexOfAreaName: Int = 3
        val _cursorIndexOfCategoryId: Int = 4
        val _cursorIndexOfCategoryName: Int = 5
        val _result: MutableList<FavoriteBoardRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: FavoriteBoardRow
          val _tmpBoardId: String
          _tmpBoardId = _stmt.getText(_cursorIndexOfBoardId)
          val _tmpBoardName: String
          _tmpBoardName = _stmt.getText(_cursorIndexOfBoardName)
          val _tmpAreaId: String
          _tmpAreaId = _stmt.getText(_cursorIndexOfAreaId)
          val _tmpAreaName: String
          _tmpAreaName = _stmt.getText(_cursorIndexOfAreaName)
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_cursorIndexOfCategoryId)
          val _tmpCategoryName: String
          _tmpCategoryName = _stmt.getText(_cursorIndexOfCategoryName)
          _item = FavoriteBoardRow(_tmpBoardId,_tmpBoardName,_tmpAreaId,_tmpAreaName,_tmpCategoryId,_tmpCategoryName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeRuntimeFavoriteBoards(): Flow<List<V2RuntimeFavoriteBoardRow>> {
    val _sql: String = """
        SELECT
            b.board_key AS boardKey,
            br.board_route_key AS boardRouteKey,
            b.source_board_id AS boardId,
            b.canonical_name AS boardName,
            a.area_key AS areaKey,
            a.source_acode AS sourceAcode,
            a.source_ctrid AS sourceCtrid,
            a.kind AS areaKind,
            a.name AS areaName,
            br.source_category_id AS categoryId,
            COALESCE(
                (
                    SELECT s.name
                    FROM board_placements bp
                    INNER JOIN board_sections s ON s.section_key = bp.section_key
                    WHERE bp.board_route_key = br.board_route_key
                    ORDER BY s.catalog_generation DESC, s.sort_order, s.section_key
                    LIMIT 1
                ),
                br.source_category_id
            ) AS categoryName
        FROM favorite_boards fb
        INNER JOIN boards b ON b.board_key = fb.board_key
        INNER JOIN board_routes br ON br.board_route_key = fb.preferred_board_route_key
        INNER JOIN areas a ON a.area_key = br.area_key
        ORDER BY
            CASE WHEN a.kind = 'domestic' THEN 0 ELSE 1 END,
            a.sort_order,
            b.canonical_name,
            b.board_key
        """
    return createFlow(__db, false, arrayOf("board_placements", "board_sections", "favorite_boards", "boards", "board_routes", "areas")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _cursorIndexOfBoardKey: Int = 0
        val _cursorIndexOfBoardRouteKey: Int = 1
        val _cursorIndexOfBoardId: Int = 2
        val _cursorIndexOfBoardName: Int = 3
        val _cursorIndexOfAreaKey: Int = 4
        val _cursorIndexOfSourceAcode: Int = 5
        val _cursorIndexOfSourceCtrid: Int = 6
        val _cursorIndexOfAreaKind: Int = 7
        val _cursorIndexOfAreaName: Int = 8
        val _cursorIndexOfCategoryId: Int = 9
        val _cursorIndexOfCategoryName: Int = 10
        val _result: MutableList<V2RuntimeFavoriteBoardRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: V2RuntimeFavoriteBoardRow
          val _tmpBoardKey: Long
          _tmpBoardKey = _stmt.getLong(_cursorIndexOfBoardKey)
          val _tmpBoardRouteKey: Long
          _tmpBoardRouteKey = _stmt.getLong(_cursorIndexOfBoardRouteKey)
          val _tmpBoardId: String
          _tmpBoardId = _stmt.getText(_cursorIndexOfBoardId)
          val _tmpBoardName: String
          _tmpBoardName = _stmt.getText(_cursorIndexOfBoardName)
          val _tmpAreaKey: Long
          _tmpAreaKey = _stmt.getLong(_cursorIndexOfAreaKey)
          val _tmpSourceAcode: String
          _tmpSourceAcode = _stmt.getText(_cursorIndexOfSourceAcode)
          val _tmpSourceCtrid: String
          _tmpSourceCtrid = _stmt.getText(_cursorIndexOfSourceCtrid)
          val _tmpAreaKind: String
          _tmpAreaKind = _stmt.getText(_cursorIndexOfAreaKind)
          val _tmpAreaName: String
          _tmpAreaName = _stmt.getText(_cursorIndexOfAreaName)
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_cursorIndexOfCategoryId)
          val _tmpCategoryName: String
          _tmpCategoryName = _stmt.getText(_cursorIndexOfCategoryName)
          _item = V2RuntimeFavoriteBoardRow(_tmpBoardKey,_tmpBoardRouteKey,_tmpBoardId,_tmpBoardName,_tmpAreaKey,_tmpSourceAcode,_tmpSourceCtrid,_tmpAreaKind,_tmpAreaName,_tmpCategoryId,_tmpCategoryName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getFavoriteBoardBackups(): List<FavoriteBoardBackupRow> {
    val _sql: String = """
        SELECT
            a.source_acode AS areaId,
            a.name AS areaName,
            a.source_url AS areaSourceUrl,
            a.sort_order AS areaSortOrder,
            COALESCE(s.source_category_id, br.source_category_id) AS categoryId,
            COALESCE(s.name, br.source_category_id) AS categoryName,
            s.source_url AS categorySourceUrl,
            COALESCE(s.sort_order, 0) AS categorySortOrder,
            b.source_board_id AS boardId,
            b.canonical_name AS boardName,
            br.source_url AS boardSourceUrl,
            COALESCE(bp.sort_order, 0) AS boardSortOrder,
            b.last_fetched_at AS boardLastFetchedAt,
            b.last_favorite_refreshed_at AS boardLastFavoriteRefreshedAt
        FROM favorite_boards fb
        INNER JOIN boards b ON b.board_key = fb.board_key
        INNER JOIN board_routes br ON br.board_route_key = fb.preferred_board_route_key
        INNER JOIN areas a ON a.area_key = br.area_key
        LEFT JOIN board_sections s
            ON s.section_key = COALESCE(
                (
                SELECT bp2.section_key
                FROM board_placements bp2
                INNER JOIN board_sections s2 ON s2.section_key = bp2.section_key
                WHERE bp2.board_route_key = br.board_route_key
                  AND s2.area_key = br.area_key
                ORDER BY s2.catalog_generation DESC, s2.sort_order, bp2.sort_order, s2.section_key
                LIMIT 1
                ),
                (
                    SELECT s3.section_key
                    FROM board_sections s3
                    WHERE s3.area_key = br.area_key
                      AND s3.source_category_id = br.source_category_id
                    ORDER BY s3.catalog_generation DESC, s3.sort_order, s3.section_key
                    LIMIT 1
                )
           )
        LEFT JOIN board_placements bp
            ON bp.board_route_key = br.board_route_key
           AND bp.section_key = s.section_key
        ORDER BY a.sort_order, COALESCE(s.sort_order, 0), bp.sort_order, b.board_key
        """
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
          _item = FavoriteBoardBackupRow(_tmpAreaId,_tmpAreaName,_tmpAreaSourceUrl,_tmpAreaSortOrder,_tmpCategoryId,_tmpCategoryName,_tmpCategorySourceUrl,_tmpCategorySortOrder,_tmpBoardId,_tmpBoardName,_tmpBoardSourceUrl,_tmpBoardSortOrder,_tmpBoardLastFetchedAt,_tmpBoardLastFavoriteRefreshedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getBoardsForFavoriteThreadBackups(): List<FavoriteBoardBackupRow> {
    val _sql: String = """
        SELECT
            a.source_acode AS areaId,
            a.name AS areaName,
            a.source_url AS areaSourceUrl,
            a.sort_order AS areaSortOrder,
            COALESCE(s.source_category_id, br.source_category_id) AS categoryId,
            COALESCE(s.name, br.source_category_id) AS categoryName,
            s.source_url AS categorySourceUrl,
            COALESCE(s.sort_order, 0) AS categorySortOrder,
            b.source_board_id AS boardId,
            b.canonical_name AS boardName,
            br.source_url AS boardSourceUrl,
            COALESCE(bp.sort_order, 0) AS boardSortOrder,
            b.last_fetched_at AS boardLastFetchedAt,
            b.last_favorite_refreshed_at AS boardLastFavoriteRefreshedAt
        FROM board_routes br
        INNER JOIN boards b ON b.board_key = br.board_key
        INNER JOIN areas a ON a.area_key = br.area_key
        LEFT JOIN board_sections s
            ON s.section_key = COALESCE(
                (
                SELECT bp2.section_key
                FROM board_placements bp2
                INNER JOIN board_sections s2 ON s2.section_key = bp2.section_key
                WHERE bp2.board_route_key = br.board_route_key
                  AND s2.area_key = br.area_key
                ORDER BY s2.catalog_generation DESC, s2.sort_order, bp2.sort_order, s2.section_key
                LIMIT 1
                ),
                (
                    SELECT s3.section_key
                    FROM board_sections s3
                    WHERE s3.area_key = br.area_key
                      AND s3.source_category_id = br.source_category_id
                    ORDER BY s3.catalog_generation DESC, s3.sort_order, s3.section_key
                    LIMIT 1
                )
           )
        LEFT JOIN board_placements bp
            ON bp.board_route_key = br.board_route_key
           AND bp.section_key = s.section_key
        WHERE br.board_route_key IN (
            SELECT preferred_board_route_key
            FROM favorite_thread_group_boards
            UNION
            SELECT tr.board_route_key
            FROM favorite_threads ft
            INNER JOIN thread_routes tr
                ON tr.thread_route_key = ft.preferred_thread_route_key
               AND tr.thread_key = ft.thread_key
        )
        ORDER BY a.sort_order, COALESCE(s.sort_order, 0), bp.sort_order, b.board_key
        """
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
          _item = FavoriteBoardBackupRow(_tmpAreaId,_tmpAreaName,_tmpAreaSourceUrl,_tmpAreaSortOrder,_tmpCategoryId,_tmpCategoryName,_tmpCategorySourceUrl,_tmpCategorySortOrder,_tmpBoardId,_tmpBoardName,_tmpBoardSourceUrl,_tmpBoardSortOrder,_tmpBoardLastFetchedAt,_tmpBoardLastFavoriteRefreshedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  protected override suspend fun findArea(areaId: String): V2AreaEntity? {
    val _sql: String = """
        SELECT * FROM areas
        WHERE source = 'bakusai' AND source_acode = ? AND source_ctrid = '0'
        LIMIT 1
        """
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, areaId)
        val _columnIndexOfAreaKey: Int = getColumnIndexOrThrow(_stmt, "area_key")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfSourceAcode: Int = getColumnIndexOrThrow(_stmt, "source_acode")
        val _columnIndexOfSourceCtrid: Int = getColumnIndexOrThrow(_stmt, "source_ctrid")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "source_url")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfCatalogGeneration: Int = getColumnIndexOrThrow(_stmt, "catalog_generation")
        val _columnIndexOfIsAvailable: Int = getColumnIndexOrThrow(_stmt, "is_available")
        val _columnIndexOfLastSeenAt: Int = getColumnIndexOrThrow(_stmt, "last_seen_at")
        val _columnIndexOfLastFetchedAt: Int = getColumnIndexOrThrow(_stmt, "last_fetched_at")
        val _result: V2AreaEntity?
        if (_stmt.step()) {
          val _tmpAreaKey: Long
          _tmpAreaKey = _stmt.getLong(_columnIndexOfAreaKey)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpSourceAcode: String
          _tmpSourceAcode = _stmt.getText(_columnIndexOfSourceAcode)
          val _tmpSourceCtrid: String
          _tmpSourceCtrid = _stmt.getText(_columnIndexOfSourceCtrid)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSourceUrl: String
          _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCatalogGeneration: Long
          _tmpCatalogGeneration = _stmt.getLong(_columnIndexOfCatalogGeneration)
          val _tmpIsAvailable: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsAvailable).toInt()
          _tmpIsAvailable = _tmp != 0
          val _tmpLastSeenAt: Long
          _tmpLastSeenAt = _stmt.getLong(_columnIndexOfLastSeenAt)
          val _tmpLastFetchedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastFetchedAt)) {
            _tmpLastFetchedAt = null
          } else {
            _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt)
          }
          _result = V2AreaEntity(_tmpAreaKey,_tmpSource,_tmpSourceAcode,_tmpSourceCtrid,_tmpKind,_tmpName,_tmpSourceUrl,_tmpSortOrder,_tmpCatalogGeneration,_tmpIsAvailable,_tmpLastSeenAt,_tmpLastFetchedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  protected override suspend fun findSection(
    areaKey: Long,
    sourceCategoryId: String,
    sectionName: String?,
  ): V2BoardSectionEntity? {
    val _sql: String = """
        SELECT * FROM board_sections
        WHERE area_key = ?
          AND source_category_id = ?
          AND (? IS NULL OR name = ?)
        ORDER BY catalog_generation DESC, sort_order ASC, section_key ASC
        LIMIT 1
        """
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, areaKey)
        _argIndex = 2
        _stmt.bindText(_argIndex, sourceCategoryId)
        _argIndex = 3
        if (sectionName == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, sectionName)
        }
        _argIndex = 4
        if (sectionName == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, sectionName)
        }
        val _columnIndexOfSectionKey: Int = getColumnIndexOrThrow(_stmt, "section_key")
        val _columnIndexOfAreaKey: Int = getColumnIndexOrThrow(_stmt, "area_key")
        val _columnIndexOfSourceCategoryId: Int = getColumnIndexOrThrow(_stmt, "source_category_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "source_url")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfCatalogGeneration: Int = getColumnIndexOrThrow(_stmt, "catalog_generation")
        val _columnIndexOfLastFetchedAt: Int = getColumnIndexOrThrow(_stmt, "last_fetched_at")
        val _result: V2BoardSectionEntity?
        if (_stmt.step()) {
          val _tmpSectionKey: Long
          _tmpSectionKey = _stmt.getLong(_columnIndexOfSectionKey)
          val _tmpAreaKey: Long
          _tmpAreaKey = _stmt.getLong(_columnIndexOfAreaKey)
          val _tmpSourceCategoryId: String
          _tmpSourceCategoryId = _stmt.getText(_columnIndexOfSourceCategoryId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSourceUrl: String?
          if (_stmt.isNull(_columnIndexOfSourceUrl)) {
            _tmpSourceUrl = null
          } else {
            _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          }
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCatalogGeneration: Long
          _tmpCatalogGeneration = _stmt.getLong(_columnIndexOfCatalogGeneration)
          val _tmpLastFetchedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastFetchedAt)) {
            _tmpLastFetchedAt = null
          } else {
            _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt)
          }
          _result = V2BoardSectionEntity(_tmpSectionKey,_tmpAreaKey,_tmpSourceCategoryId,_tmpName,_tmpSourceUrl,_tmpSortOrder,_tmpCatalogGeneration,_tmpLastFetchedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  protected override suspend fun findCurrentSection(
    areaKey: Long,
    sourceCategoryId: String,
    sectionName: String,
    generation: Long,
  ): V2BoardSectionEntity? {
    val _sql: String = """
        SELECT * FROM board_sections
        WHERE area_key = ?
          AND source_category_id = ?
          AND name = ?
          AND catalog_generation = ?
        LIMIT 1
        """
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, areaKey)
        _argIndex = 2
        _stmt.bindText(_argIndex, sourceCategoryId)
        _argIndex = 3
        _stmt.bindText(_argIndex, sectionName)
        _argIndex = 4
        _stmt.bindLong(_argIndex, generation)
        val _columnIndexOfSectionKey: Int = getColumnIndexOrThrow(_stmt, "section_key")
        val _columnIndexOfAreaKey: Int = getColumnIndexOrThrow(_stmt, "area_key")
        val _columnIndexOfSourceCategoryId: Int = getColumnIndexOrThrow(_stmt, "source_category_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "source_url")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfCatalogGeneration: Int = getColumnIndexOrThrow(_stmt, "catalog_generation")
        val _columnIndexOfLastFetchedAt: Int = getColumnIndexOrThrow(_stmt, "last_fetched_at")
        val _result: V2BoardSectionEntity?
        if (_stmt.step()) {
          val _tmpSectionKey: Long
          _tmpSectionKey = _stmt.getLong(_columnIndexOfSectionKey)
          val _tmpAreaKey: Long
          _tmpAreaKey = _stmt.getLong(_columnIndexOfAreaKey)
          val _tmpSourceCategoryId: String
          _tmpSourceCategoryId = _stmt.getText(_columnIndexOfSourceCategoryId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSourceUrl: String?
          if (_stmt.isNull(_columnIndexOfSourceUrl)) {
            _tmpSourceUrl = null
          } else {
            _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          }
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCatalogGeneration: Long
          _tmpCatalogGeneration = _stmt.getLong(_columnIndexOfCatalogGeneration)
          val _tmpLastFetchedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastFetchedAt)) {
            _tmpLastFetchedAt = null
          } else {
            _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt)
          }
          _result = V2BoardSectionEntity(_tmpSectionKey,_tmpAreaKey,_tmpSourceCategoryId,_tmpName,_tmpSourceUrl,_tmpSortOrder,_tmpCatalogGeneration,_tmpLastFetchedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  protected override suspend fun findSectionByKey(sectionKey: Long): V2BoardSectionEntity? {
    val _sql: String = "SELECT * FROM board_sections WHERE section_key = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, sectionKey)
        val _columnIndexOfSectionKey: Int = getColumnIndexOrThrow(_stmt, "section_key")
        val _columnIndexOfAreaKey: Int = getColumnIndexOrThrow(_stmt, "area_key")
        val _columnIndexOfSourceCategoryId: Int = getColumnIndexOrThrow(_stmt, "source_category_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "source_url")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfCatalogGeneration: Int = getColumnIndexOrThrow(_stmt, "catalog_generation")
        val _columnIndexOfLastFetchedAt: Int = getColumnIndexOrThrow(_stmt, "last_fetched_at")
        val _result: V2BoardSectionEntity?
        if (_stmt.step()) {
          val _tmpSectionKey: Long
          _tmpSectionKey = _stmt.getLong(_columnIndexOfSectionKey)
          val _tmpAreaKey: Long
          _tmpAreaKey = _stmt.getLong(_columnIndexOfAreaKey)
          val _tmpSourceCategoryId: String
          _tmpSourceCategoryId = _stmt.getText(_columnIndexOfSourceCategoryId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSourceUrl: String?
          if (_stmt.isNull(_columnIndexOfSourceUrl)) {
            _tmpSourceUrl = null
          } else {
            _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          }
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCatalogGeneration: Long
          _tmpCatalogGeneration = _stmt.getLong(_columnIndexOfCatalogGeneration)
          val _tmpLastFetchedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastFetchedAt)) {
            _tmpLastFetchedAt = null
          } else {
            _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt)
          }
          _result = V2BoardSectionEntity(_tmpSectionKey,_tmpAreaKey,_tmpSourceCategoryId,_tmpName,_tmpSourceUrl,_tmpSortOrder,_tmpCatalogGeneration,_tmpLastFetchedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  protected override suspend fun nextSectionSortOrder(areaKey: Long, generation: Long): Int {
    val _sql: String = """
        SELECT COALESCE(MAX(sort_order), -1) + 1
        FROM board_sections
        WHERE area_key = ? AND catalog_generation = ?
        """
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, areaKey)
        _argIndex = 2
        _stmt.bindLong(_argIndex, generation)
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

  protected override suspend fun findBoardEntity(boardId: String): V2BoardEntity? {
    val _sql: String = "SELECT * FROM boards WHERE source = 'bakusai' AND source_board_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, boardId)
        val _columnIndexOfBoardKey: Int = getColumnIndexOrThrow(_stmt, "board_key")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfSourceBoardId: Int = getColumnIndexOrThrow(_stmt, "source_board_id")
        val _columnIndexOfCanonicalName: Int = getColumnIndexOrThrow(_stmt, "canonical_name")
        val _columnIndexOfLastFetchedAt: Int = getColumnIndexOrThrow(_stmt, "last_fetched_at")
        val _columnIndexOfLastFavoriteRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "last_favorite_refreshed_at")
        val _result: V2BoardEntity?
        if (_stmt.step()) {
          val _tmpBoardKey: Long
          _tmpBoardKey = _stmt.getLong(_columnIndexOfBoardKey)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpSourceBoardId: String
          _tmpSourceBoardId = _stmt.getText(_columnIndexOfSourceBoardId)
          val _tmpCanonicalName: String
          _tmpCanonicalName = _stmt.getText(_columnIndexOfCanonicalName)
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
          _result = V2BoardEntity(_tmpBoardKey,_tmpSource,_tmpSourceBoardId,_tmpCanonicalName,_tmpLastFetchedAt,_tmpLastFavoriteRefreshedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  protected override suspend fun findBoardRoute(
    boardKey: Long,
    areaKey: Long,
    sourceCategoryId: String,
  ): V2BoardRouteEntity? {
    val _sql: String = """
        SELECT * FROM board_routes
        WHERE board_key = ?
          AND area_key = ?
          AND source_category_id = ?
        LIMIT 1
        """
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, boardKey)
        _argIndex = 2
        _stmt.bindLong(_argIndex, areaKey)
        _argIndex = 3
        _stmt.bindText(_argIndex, sourceCategoryId)
        val _columnIndexOfBoardRouteKey: Int = getColumnIndexOrThrow(_stmt, "board_route_key")
        val _columnIndexOfBoardKey: Int = getColumnIndexOrThrow(_stmt, "board_key")
        val _columnIndexOfAreaKey: Int = getColumnIndexOrThrow(_stmt, "area_key")
        val _columnIndexOfSourceCategoryId: Int = getColumnIndexOrThrow(_stmt, "source_category_id")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "source_url")
        val _columnIndexOfIsAvailable: Int = getColumnIndexOrThrow(_stmt, "is_available")
        val _columnIndexOfLastSeenAt: Int = getColumnIndexOrThrow(_stmt, "last_seen_at")
        val _columnIndexOfLastFetchedAt: Int = getColumnIndexOrThrow(_stmt, "last_fetched_at")
        val _result: V2BoardRouteEntity?
        if (_stmt.step()) {
          val _tmpBoardRouteKey: Long
          _tmpBoardRouteKey = _stmt.getLong(_columnIndexOfBoardRouteKey)
          val _tmpBoardKey: Long
          _tmpBoardKey = _stmt.getLong(_columnIndexOfBoardKey)
          val _tmpAreaKey: Long
          _tmpAreaKey = _stmt.getLong(_columnIndexOfAreaKey)
          val _tmpSourceCategoryId: String
          _tmpSourceCategoryId = _stmt.getText(_columnIndexOfSourceCategoryId)
          val _tmpSourceUrl: String
          _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          val _tmpIsAvailable: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsAvailable).toInt()
          _tmpIsAvailable = _tmp != 0
          val _tmpLastSeenAt: Long
          _tmpLastSeenAt = _stmt.getLong(_columnIndexOfLastSeenAt)
          val _tmpLastFetchedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastFetchedAt)) {
            _tmpLastFetchedAt = null
          } else {
            _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt)
          }
          _result = V2BoardRouteEntity(_tmpBoardRouteKey,_tmpBoardKey,_tmpAreaKey,_tmpSourceCategoryId,_tmpSourceUrl,_tmpIsAvailable,_tmpLastSeenAt,_tmpLastFetchedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  protected override suspend fun findBoardContext(boardId: String): V2CatalogBoardContext? {
    val _sql: String = """
        SELECT
            b.board_key AS boardKey,
            COALESCE(fb.preferred_board_route_key, MIN(br.board_route_key)) AS boardRouteKey
        FROM boards b
        INNER JOIN board_routes br ON br.board_key = b.board_key
        LEFT JOIN favorite_boards fb ON fb.board_key = b.board_key
        WHERE b.source = 'bakusai' AND b.source_board_id = ?
        GROUP BY b.board_key, fb.preferred_board_route_key
        LIMIT 1
        """
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, boardId)
        val _result: V2CatalogBoardContext?
        if (_stmt.step()) {
          val _tmpBoardKey: Long
          _tmpBoardKey = _stmt.getLong(0)
          val _tmpBoardRouteKey: Long
          _tmpBoardRouteKey = _stmt.getLong(1)
          _result = V2CatalogBoardContext(_tmpBoardKey,_tmpBoardRouteKey)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  protected override suspend fun markAreasUnavailable(kind: String) {
    val _sql: String = "UPDATE areas SET is_available = 0 WHERE kind = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, kind)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  protected override suspend fun markBoardRoutesUnavailable(areaKey: Long) {
    val _sql: String = "UPDATE board_routes SET is_available = 0 WHERE area_key = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, areaKey)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  protected override suspend fun updateAreaCatalog(
    areaKey: Long,
    generation: Long,
    fetchedAt: Long,
  ) {
    val _sql: String = """
        UPDATE areas
        SET catalog_generation = ?,
            last_fetched_at = ?,
            last_seen_at = ?,
            is_available = 1
        WHERE area_key = ?
        """
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, generation)
        _argIndex = 2
        _stmt.bindLong(_argIndex, fetchedAt)
        _argIndex = 3
        _stmt.bindLong(_argIndex, fetchedAt)
        _argIndex = 4
        _stmt.bindLong(_argIndex, areaKey)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteBoardPlacementsForArea(areaId: String) {
    val _sql: String = """
        DELETE FROM board_placements
        WHERE area_key = (
            SELECT area_key
            FROM areas
            WHERE source = 'bakusai' AND source_acode = ? AND source_ctrid = '0'
            LIMIT 1
        )
        """
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, areaId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateBoardFavoriteRefreshedAt(
    boardId: String,
    lastFavoriteRefreshedAt: Long,
  ) {
    val _sql: String = """
        UPDATE boards
        SET last_favorite_refreshed_at = ?
        WHERE source = 'bakusai' AND source_board_id = ?
        """
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, lastFavoriteRefreshedAt)
        _argIndex = 2
        _stmt.bindText(_argIndex, boardId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  protected override suspend fun deleteSectionsForArea(areaKey: Long) {
    val _sql: String = "DELETE FROM board_sections WHERE area_key = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, areaKey)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  protected override suspend fun updateAreaCatalogGeneration(areaKey: Long, generation: Long) {
    val _sql: String = "UPDATE areas SET catalog_generation = ? WHERE area_key = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, generation)
        _argIndex = 2
        _stmt.bindLong(_argIndex, areaKey)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  protected override suspend fun deleteFavoriteBoardByKey(boardKey: Long) {
    val _sql: String = "DELETE FROM favorite_boards WHERE board_key = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, boardKey)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  protected override suspend fun deleteFavoriteBoard(boardId: String) {
    val _sql: String = """
        DELETE FROM favorite_boards
        WHERE board_key = (
            SELECT board_key FROM boards
            WHERE source = 'bakusai' AND source_board_id = ?
            LIMIT 1
        )
        """
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, boardId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
