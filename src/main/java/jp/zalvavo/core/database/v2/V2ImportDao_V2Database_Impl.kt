/*
 * Maps rows of many tables to and from entity objects on the RoomDatabase passed to the
 * constructor. Each insert method hands its entity or list to one private adapter, which supplies
 * a fixed INSERT statement and binds the entity's fields to its placeholders by position. Each
 * find method prepares a SELECT, binds the lookup values, and builds an entity from the first
 * matching row, or returns null. Every insert runs through performSuspending as a write inside a
 * transaction, and the finds run read-only without one. Some tables abort on a conflicting row and
 * others replace it, so which adapter a table uses decides whether inserting a row twice throws or
 * overwrites.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import jp.zalvavo.core.database.NgKeywordEntity
import jp.zalvavo.core.database.NgSettingsEntity
import kotlin.reflect.KClass

/**
 * Implements V2ImportDao. Its only state is the database and the adapter objects, which are built
 * once per instance and reused by every call.
 */
@Suppress("UNCHECKED_CAST", "RemoveRedundantQualifierName", "UNUSED_ANONYMOUS_PARAMETER")
public class V2ImportDao_V2Database_Impl(
  __db: RoomDatabase,
) : V2ImportDao {
  /**
   * Every performSuspending call in this class runs on this database. It is set once in init and
   * never reassigned.
   */
  private val __db: RoomDatabase

  init {
    this.__db = __db
  }

  private val __insertAdapterOfV2AreaEntity: EntityInsertAdapter<V2AreaEntity> = object :
      EntityInsertAdapter<V2AreaEntity>() {
    // The column list and the bind indexes below must change together. Bind fills the twelve
    // placeholders strictly by position, so a column added here without a matching bind shifts
    // every later value into the wrong column.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `areas` (`area_key`,`source`,`source_acode`,`source_ctrid`,`kind`,`name`,`source_url`,`sort_order`,`catalog_generation`,`is_available`,`last_seen_at`,`last_fetched_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: V2AreaEntity) {
      // nullif turns an areaKey of 0 into NULL, which lets an integer primary key take the next
      // rowid. Any other value, such as 42, is stored as given, and because of OR ABORT the insert
      // throws if a row already holds it.
      statement.bindLong(1, entity.areaKey)
      statement.bindText(2, entity.source)
      statement.bindText(3, entity.sourceAcode)
      statement.bindText(4, entity.sourceCtrid)
      statement.bindText(5, entity.kind)
      statement.bindText(6, entity.name)
      statement.bindText(7, entity.sourceUrl)
      // sortOrder is an Int, so widening it to Long always fits. findArea narrows it back with
      // toInt.
      statement.bindLong(8, entity.sortOrder.toLong())
      statement.bindLong(9, entity.catalogGeneration)
      // SQLite has no boolean column type, so true is stored as 1 and false as 0. findArea reads
      // any nonzero value back as true.
      val _tmp: Int = if (entity.isAvailable) 1 else 0
      statement.bindLong(10, _tmp.toLong())
      statement.bindLong(11, entity.lastSeenAt)
      // A null lastFetchedAt is stored as SQL NULL rather than 0. findArea checks isNull first, so
      // an absent fetch time reads back as null.
      val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
      if (_tmpLastFetchedAt == null) {
        statement.bindNull(12)
      } else {
        statement.bindLong(12, _tmpLastFetchedAt)
      }
    }
  }

  private val __insertAdapterOfV2BoardSectionEntity: EntityInsertAdapter<V2BoardSectionEntity> =
      object : EntityInsertAdapter<V2BoardSectionEntity>() {
    // Unlike areas, source_url may be NULL here. The eight placeholders follow the column order
    // shown.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `board_sections` (`section_key`,`area_key`,`source_category_id`,`name`,`source_url`,`sort_order`,`catalog_generation`,`last_fetched_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: V2BoardSectionEntity) {
      // A sectionKey of 0 becomes NULL through nullif, so the database picks the key.
      statement.bindLong(1, entity.sectionKey)
      // area_key has no nullif, so it is stored exactly as given. The caller must pass the key of
      // an existing area, not 0.
      statement.bindLong(2, entity.areaKey)
      statement.bindText(3, entity.sourceCategoryId)
      statement.bindText(4, entity.name)
      // A null sourceUrl binds NULL. A non-null value, including an empty string, is bound as
      // text.
      val _tmpSourceUrl: String? = entity.sourceUrl
      if (_tmpSourceUrl == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpSourceUrl)
      }
      statement.bindLong(6, entity.sortOrder.toLong())
      statement.bindLong(7, entity.catalogGeneration)
      val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
      if (_tmpLastFetchedAt == null) {
        statement.bindNull(8)
      } else {
        statement.bindLong(8, _tmpLastFetchedAt)
      }
    }
  }

  private val __insertAdapterOfV2BoardEntity: EntityInsertAdapter<V2BoardEntity> = object :
      EntityInsertAdapter<V2BoardEntity>() {
    // OR ABORT makes a duplicate key throw instead of overwriting the existing board row.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `boards` (`board_key`,`source`,`source_board_id`,`canonical_name`,`last_fetched_at`,`last_favorite_refreshed_at`) VALUES (nullif(?, 0),?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: V2BoardEntity) {
      // boardKey 0 becomes NULL and gets a database-chosen key. insertBoard returns that key.
      statement.bindLong(1, entity.boardKey)
      statement.bindText(2, entity.source)
      statement.bindText(3, entity.sourceBoardId)
      statement.bindText(4, entity.canonicalName)
      val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
      if (_tmpLastFetchedAt == null) {
        statement.bindNull(5)
      } else {
        statement.bindLong(5, _tmpLastFetchedAt)
      }
      // The two timestamps are handled independently, so either can be NULL while the other holds
      // a value.
      val _tmpLastFavoriteRefreshedAt: Long? = entity.lastFavoriteRefreshedAt
      if (_tmpLastFavoriteRefreshedAt == null) {
        statement.bindNull(6)
      } else {
        statement.bindLong(6, _tmpLastFavoriteRefreshedAt)
      }
    }
  }

  private val __insertAdapterOfV2BoardRouteEntity: EntityInsertAdapter<V2BoardRouteEntity> = object :
      EntityInsertAdapter<V2BoardRouteEntity>() {
    // board_key and area_key are bound raw, so a route needs the keys of an already-stored board
    // and area. Only board_route_key goes through nullif.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `board_routes` (`board_route_key`,`board_key`,`area_key`,`source_category_id`,`source_url`,`is_available`,`last_seen_at`,`last_fetched_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: V2BoardRouteEntity) {
      statement.bindLong(1, entity.boardRouteKey)
      statement.bindLong(2, entity.boardKey)
      statement.bindLong(3, entity.areaKey)
      statement.bindText(4, entity.sourceCategoryId)
      statement.bindText(5, entity.sourceUrl)
      // is_available is stored as 1 or 0, the same encoding the areas adapter uses.
      val _tmp: Int = if (entity.isAvailable) 1 else 0
      statement.bindLong(6, _tmp.toLong())
      // last_seen_at is a non-null Long and is always bound. last_fetched_at alone may be NULL.
      statement.bindLong(7, entity.lastSeenAt)
      val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
      if (_tmpLastFetchedAt == null) {
        statement.bindNull(8)
      } else {
        statement.bindLong(8, _tmpLastFetchedAt)
      }
    }
  }

  private val __insertAdapterOfV2BoardPlacementEntity: EntityInsertAdapter<V2BoardPlacementEntity> =
      object : EntityInsertAdapter<V2BoardPlacementEntity>() {
    // This is the only OR ABORT statement without nullif. Every key here, including section_key,
    // is bound exactly as given and none is generated, which is why insertBoardPlacements returns
    // Unit.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `board_placements` (`section_key`,`board_route_key`,`area_key`,`display_name`,`sort_order`) VALUES (?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: V2BoardPlacementEntity) {
      // section_key, board_route_key and area_key should hold keys returned earlier, such as those
      // from insertBoardSections and insertBoardRoutes, because 0 is stored literally.
      statement.bindLong(1, entity.sectionKey)
      statement.bindLong(2, entity.boardRouteKey)
      statement.bindLong(3, entity.areaKey)
      statement.bindText(4, entity.displayName)
      statement.bindLong(5, entity.sortOrder.toLong())
    }
  }

  private val __insertAdapterOfV2ThreadEntity: EntityInsertAdapter<V2ThreadEntity> = object :
      EntityInsertAdapter<V2ThreadEntity>() {
    // Fifteen placeholders map to fifteen columns in this exact order. thread_key is the only one
    // wrapped in nullif.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `threads` (`thread_key`,`board_key`,`source`,`source_thread_id`,`title`,`created_at_raw`,`last_updated_at_raw`,`last_response_no`,`total_responses`,`view_count`,`last_fetched_at`,`last_updated_at`,`series_key`,`storage_tier`,`ng_evaluated_version`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: V2ThreadEntity) {
      // threadKey 0 asks the database to pick the key. A nonzero key that already exists aborts
      // the insert.
      statement.bindLong(1, entity.threadKey)
      statement.bindLong(2, entity.boardKey)
      statement.bindText(3, entity.source)
      statement.bindText(4, entity.sourceThreadId)
      statement.bindText(5, entity.title)
      // Each nullable field from here to seriesKey binds NULL when absent, so findThread can tell
      // "unknown" apart from an empty string or 0.
      val _tmpCreatedAtRaw: String? = entity.createdAtRaw
      if (_tmpCreatedAtRaw == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpCreatedAtRaw)
      }
      val _tmpLastUpdatedAtRaw: String? = entity.lastUpdatedAtRaw
      if (_tmpLastUpdatedAtRaw == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpLastUpdatedAtRaw)
      }
      // The Int counters are widened to Long for binding. findThread narrows them back with toInt.
      val _tmpLastResponseNo: Int? = entity.lastResponseNo
      if (_tmpLastResponseNo == null) {
        statement.bindNull(8)
      } else {
        statement.bindLong(8, _tmpLastResponseNo.toLong())
      }
      val _tmpTotalResponses: Int? = entity.totalResponses
      if (_tmpTotalResponses == null) {
        statement.bindNull(9)
      } else {
        statement.bindLong(9, _tmpTotalResponses.toLong())
      }
      val _tmpViewCount: Int? = entity.viewCount
      if (_tmpViewCount == null) {
        statement.bindNull(10)
      } else {
        statement.bindLong(10, _tmpViewCount.toLong())
      }
      val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
      if (_tmpLastFetchedAt == null) {
        statement.bindNull(11)
      } else {
        statement.bindLong(11, _tmpLastFetchedAt)
      }
      val _tmpLastUpdatedAt: Long? = entity.lastUpdatedAt
      if (_tmpLastUpdatedAt == null) {
        statement.bindNull(12)
      } else {
        statement.bindLong(12, _tmpLastUpdatedAt)
      }
      val _tmpSeriesKey: String? = entity.seriesKey
      if (_tmpSeriesKey == null) {
        statement.bindNull(13)
      } else {
        statement.bindText(13, _tmpSeriesKey)
      }
      // storage_tier and ng_evaluated_version are non-null fields, so these two columns always
      // receive a value.
      statement.bindText(14, entity.storageTier)
      statement.bindLong(15, entity.ngEvaluatedVersion)
    }
  }

  private val __insertAdapterOfV2ThreadRouteEntity: EntityInsertAdapter<V2ThreadRouteEntity> = object :
      EntityInsertAdapter<V2ThreadRouteEntity>() {
    // board_key and board_route_key are bound raw, so a thread route must point at a board and a
    // board route that are already stored.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `thread_routes` (`thread_route_key`,`thread_key`,`board_key`,`board_route_key`,`source_url`,`thread_list_page`,`thread_list_order`,`last_seen_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: V2ThreadRouteEntity) {
      // threadRouteKey 0 becomes NULL through nullif, and the database picks the key.
      statement.bindLong(1, entity.threadRouteKey)
      statement.bindLong(2, entity.threadKey)
      statement.bindLong(3, entity.boardKey)
      statement.bindLong(4, entity.boardRouteKey)
      statement.bindText(5, entity.sourceUrl)
      // thread_list_page and thread_list_order are optional. Either may be NULL independently of
      // the other.
      val _tmpThreadListPage: Int? = entity.threadListPage
      if (_tmpThreadListPage == null) {
        statement.bindNull(6)
      } else {
        statement.bindLong(6, _tmpThreadListPage.toLong())
      }
      val _tmpThreadListOrder: Int? = entity.threadListOrder
      if (_tmpThreadListOrder == null) {
        statement.bindNull(7)
      } else {
        statement.bindLong(7, _tmpThreadListOrder.toLong())
      }
      // last_seen_at is non-null and always bound.
      statement.bindLong(8, entity.lastSeenAt)
    }
  }

  private val __insertAdapterOfV2ThreadLinkEntity: EntityInsertAdapter<V2ThreadLinkEntity> = object :
      EntityInsertAdapter<V2ThreadLinkEntity>() {
    // OR REPLACE means a row that clashes on a unique key is deleted and this one is stored in its
    // place, so inserting the same link twice overwrites instead of throwing. There is no nullif,
    // so no key is generated here.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `thread_links` (`thread_key`,`relation_type`,`target_thread_key`,`target_source_thread_id`,`target_title`,`target_source_url`) VALUES (?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: V2ThreadLinkEntity) {
      statement.bindLong(1, entity.threadKey)
      statement.bindText(2, entity.relationType)
      // target_thread_key may be NULL while target_source_thread_id is always bound, so a link can
      // name its target by source id alone.
      val _tmpTargetThreadKey: Long? = entity.targetThreadKey
      if (_tmpTargetThreadKey == null) {
        statement.bindNull(3)
      } else {
        statement.bindLong(3, _tmpTargetThreadKey)
      }
      statement.bindText(4, entity.targetSourceThreadId)
      val _tmpTargetTitle: String? = entity.targetTitle
      if (_tmpTargetTitle == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpTargetTitle)
      }
      val _tmpTargetSourceUrl: String? = entity.targetSourceUrl
      if (_tmpTargetSourceUrl == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpTargetSourceUrl)
      }
    }
  }

  private val __insertAdapterOfV2ResponseEntity: EntityInsertAdapter<V2ResponseEntity> = object :
      EntityInsertAdapter<V2ResponseEntity>() {
    // OR REPLACE makes re-inserting a response that clashes on a unique key overwrite the stored
    // row with the new body, flags and page instead of failing.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `responses` (`thread_key`,`response_no`,`author`,`posted_at_raw`,`body_raw`,`body_normalized`,`is_deleted`,`source_page`,`hidden_by_ng`) VALUES (?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: V2ResponseEntity) {
      statement.bindLong(1, entity.threadKey)
      // responseNo is an Int widened to Long. It and thread_key are always bound.
      statement.bindLong(2, entity.responseNo.toLong())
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
      // body_raw and body_normalized are both non-null and bound as given. The normalized text is
      // whatever the caller computed; nothing here derives it.
      statement.bindText(5, entity.bodyRaw)
      statement.bindText(6, entity.bodyNormalized)
      // is_deleted is stored as 1 or 0.
      val _tmp: Int = if (entity.isDeleted) 1 else 0
      statement.bindLong(7, _tmp.toLong())
      val _tmpSourcePage: Int? = entity.sourcePage
      if (_tmpSourcePage == null) {
        statement.bindNull(8)
      } else {
        statement.bindLong(8, _tmpSourcePage.toLong())
      }
      // hiddenByNg is bound as a number through toLong, not through the 1/0 boolean encoding used
      // for isDeleted.
      statement.bindLong(9, entity.hiddenByNg.toLong())
    }
  }

  private val __insertAdapterOfV2ResponseAnchorEntity: EntityInsertAdapter<V2ResponseAnchorEntity> =
      object : EntityInsertAdapter<V2ResponseAnchorEntity>() {
    // All four columns are non-null. OR REPLACE overwrites an anchor that clashes on a unique key.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `response_anchors` (`thread_key`,`source_response_no`,`target_response_no`,`anchor_text`) VALUES (?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: V2ResponseAnchorEntity) {
      statement.bindLong(1, entity.threadKey)
      statement.bindLong(2, entity.sourceResponseNo.toLong())
      statement.bindLong(3, entity.targetResponseNo.toLong())
      statement.bindText(4, entity.anchorText)
    }
  }

  private val __insertAdapterOfV2ThreadHistoryEntity: EntityInsertAdapter<V2ThreadHistoryEntity> =
      object : EntityInsertAdapter<V2ThreadHistoryEntity>() {
    // OR REPLACE lets a repeated insert that clashes on a unique key rewrite the route and
    // last_opened_at instead of throwing.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `thread_history` (`thread_key`,`thread_route_key`,`last_opened_at`) VALUES (?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: V2ThreadHistoryEntity) {
      statement.bindLong(1, entity.threadKey)
      statement.bindLong(2, entity.threadRouteKey)
      statement.bindLong(3, entity.lastOpenedAt)
    }
  }

  private val __insertAdapterOfV2FavoriteBoardEntity: EntityInsertAdapter<V2FavoriteBoardEntity> =
      object : EntityInsertAdapter<V2FavoriteBoardEntity>() {
    // OR REPLACE means adding a favorite board that clashes on a unique key replaces its preferred
    // route and added_at.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `favorite_boards` (`board_key`,`preferred_board_route_key`,`added_at`) VALUES (?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: V2FavoriteBoardEntity) {
      statement.bindLong(1, entity.boardKey)
      statement.bindLong(2, entity.preferredBoardRouteKey)
      statement.bindLong(3, entity.addedAt)
    }
  }

  private val __insertAdapterOfV2FavoriteThreadGroupBoardEntity: EntityInsertAdapter<V2FavoriteThreadGroupBoardEntity> =
      object : EntityInsertAdapter<V2FavoriteThreadGroupBoardEntity>() {
    // Unlike favorite_boards, this table uses OR ABORT, so a conflicting assignment throws instead
    // of replacing.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `favorite_thread_group_boards` (`board_key`,`favorite_group_key`,`preferred_board_route_key`,`assigned_at`) VALUES (?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: V2FavoriteThreadGroupBoardEntity) {
      statement.bindLong(1, entity.boardKey)
      statement.bindLong(2, entity.favoriteGroupKey)
      statement.bindLong(3, entity.preferredBoardRouteKey)
      statement.bindLong(4, entity.assignedAt)
    }
  }

  private val __insertAdapterOfV2FavoriteThreadEntity: EntityInsertAdapter<V2FavoriteThreadEntity> =
      object : EntityInsertAdapter<V2FavoriteThreadEntity>() {
    // OR ABORT means a conflicting favorite thread throws instead of being overwritten.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `favorite_threads` (`thread_key`,`preferred_thread_route_key`,`added_at`) VALUES (?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: V2FavoriteThreadEntity) {
      statement.bindLong(1, entity.threadKey)
      statement.bindLong(2, entity.preferredThreadRouteKey)
      statement.bindLong(3, entity.addedAt)
    }
  }

  private val __insertAdapterOfNgSettingsEntity: EntityInsertAdapter<NgSettingsEntity> = object :
      EntityInsertAdapter<NgSettingsEntity>() {
    // setting_id is an Int widened to Long. OR REPLACE means writing the same setting_id again
    // overwrites the stored version and time.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `ng_settings` (`setting_id`,`current_ng_version`,`updated_at`) VALUES (?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: NgSettingsEntity) {
      statement.bindLong(1, entity.settingId.toLong())
      statement.bindLong(2, entity.currentNgVersion)
      statement.bindLong(3, entity.updatedAt)
    }
  }

  private val __insertAdapterOfNgKeywordEntity: EntityInsertAdapter<NgKeywordEntity> = object :
      EntityInsertAdapter<NgKeywordEntity>() {
    // nullif and OR REPLACE are combined here. keywordId 0 becomes NULL and inserts a new row. A
    // nonzero id, such as 7, replaces any row that clashes with it.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `ng_keywords` (`keyword_id`,`keyword`,`enabled`,`deleted`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: NgKeywordEntity) {
      statement.bindLong(1, entity.keywordId)
      statement.bindText(2, entity.keyword)
      // enabled and deleted are two separate 1/0 flags, so a keyword can be enabled and deleted at
      // once as far as this statement is concerned.
      val _tmp: Int = if (entity.enabled) 1 else 0
      statement.bindLong(3, _tmp.toLong())
      val _tmp_1: Int = if (entity.deleted) 1 else 0
      statement.bindLong(4, _tmp_1.toLong())
      statement.bindLong(5, entity.createdAt)
      statement.bindLong(6, entity.updatedAt)
    }
  }

  private val __insertAdapterOfV2ThreadReaderPositionEntity: EntityInsertAdapter<V2ThreadReaderPositionEntity> =
      object : EntityInsertAdapter<V2ThreadReaderPositionEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `thread_reader_positions` (`thread_key`,`last_viewed_response_no`,`updated_at`) VALUES (?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: V2ThreadReaderPositionEntity) {
      statement.bindLong(1, entity.threadKey)
      statement.bindLong(2, entity.lastViewedResponseNo.toLong())
      statement.bindLong(3, entity.updatedAt)
    }
  }

  private val __insertAdapterOfV2ThreadResponseBoundaryEntity: EntityInsertAdapter<V2ThreadResponseBoundaryEntity> =
      object : EntityInsertAdapter<V2ThreadResponseBoundaryEntity>() {
    // updated_at may be NULL here, unlike thread_reader_positions, where updated_at is always
    // bound.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `thread_response_boundaries` (`thread_key`,`last_acknowledged_response_no`,`updated_at`) VALUES (?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: V2ThreadResponseBoundaryEntity) {
      statement.bindLong(1, entity.threadKey)
      statement.bindLong(2, entity.lastAcknowledgedResponseNo.toLong())
      // A null updatedAt binds NULL rather than 0.
      val _tmpUpdatedAt: Long? = entity.updatedAt
      if (_tmpUpdatedAt == null) {
        statement.bindNull(3)
      } else {
        statement.bindLong(3, _tmpUpdatedAt)
      }
    }
  }

  /**
   * The flags mark the call as a write that runs inside a transaction. The ids come back in the
   * same order as the input list, one per entity, and an empty list yields an empty list. If any
   * row aborts, the exception propagates and rows inserted earlier in the same call are rolled
   * back with the transaction.
   */
  public override suspend fun insertAreas(areas: List<V2AreaEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    val _result: List<Long> = __insertAdapterOfV2AreaEntity.insertAndReturnIdsList(_connection, areas)
    _result
  }

  /**
   * Returns the rowid SQLite reports for the inserted row. For an entity with areaKey 0, that is
   * the key the database chose.
   */
  public override suspend fun insertArea(area: V2AreaEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfV2AreaEntity.insertAndReturnId(_connection, area)
    _result
  }

  /**
   * Each returned id lines up with the section at the same index, so callers can pair entities
   * with their new keys by position.
   */
  public override suspend fun insertBoardSections(sections: List<V2BoardSectionEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    val _result: List<Long> = __insertAdapterOfV2BoardSectionEntity.insertAndReturnIdsList(_connection,
        sections)
    _result
  }

  /**
   * The returned key is what other tables take as section_key, for example in board placements.
   */
  public override suspend fun insertBoardSection(section: V2BoardSectionEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfV2BoardSectionEntity.insertAndReturnId(_connection, section)
    _result
  }

  /**
   * One transaction covers the whole list, so a duplicate board anywhere in it leaves none of the
   * list stored.
   */
  public override suspend fun insertBoards(boards: List<V2BoardEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    val _result: List<Long> = __insertAdapterOfV2BoardEntity.insertAndReturnIdsList(_connection,
        boards)
    _result
  }

  /**
   * The returned key is the value board routes, threads and favorites bind as board_key.
   */
  public override suspend fun insertBoard(board: V2BoardEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfV2BoardEntity.insertAndReturnId(_connection, board)
    _result
  }

  /**
   * Returned ids follow input order, the same as the other list inserts.
   */
  public override suspend fun insertBoardRoutes(routes: List<V2BoardRouteEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    val _result: List<Long> = __insertAdapterOfV2BoardRouteEntity.insertAndReturnIdsList(_connection,
        routes)
    _result
  }

  /**
   * The returned key is what placements and thread routes bind as board_route_key.
   */
  public override suspend fun insertBoardRoute(route: V2BoardRouteEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfV2BoardRouteEntity.insertAndReturnId(_connection, route)
    _result
  }

  /**
   * Returns nothing because the placement adapter generates no key. A conflicting placement still
   * throws and rolls back the list.
   */
  public override suspend fun insertBoardPlacements(placements: List<V2BoardPlacementEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2BoardPlacementEntity.insert(_connection, placements)
  }

  /**
   * Thread ids come back in input order inside one transaction.
   */
  public override suspend fun insertThreads(threads: List<V2ThreadEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    val _result: List<Long> = __insertAdapterOfV2ThreadEntity.insertAndReturnIdsList(_connection,
        threads)
    _result
  }

  /**
   * The returned key is the thread_key used by responses, anchors, links, history and favorites.
   */
  public override suspend fun insertThread(thread: V2ThreadEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfV2ThreadEntity.insertAndReturnId(_connection, thread)
    _result
  }

  /**
   * Route ids come back in input order. Any abort rolls back the whole list.
   */
  public override suspend fun insertThreadRoutes(routes: List<V2ThreadRouteEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    val _result: List<Long> = __insertAdapterOfV2ThreadRouteEntity.insertAndReturnIdsList(_connection,
        routes)
    _result
  }

  /**
   * The returned key is what history and favorite threads bind as thread_route_key.
   */
  public override suspend fun insertThreadRoute(route: V2ThreadRouteEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfV2ThreadRouteEntity.insertAndReturnId(_connection, route)
    _result
  }

  /**
   * Because links use OR REPLACE, this call does not abort on a conflicting link; that row is
   * overwritten instead.
   */
  public override suspend fun insertThreadLinks(links: List<V2ThreadLinkEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2ThreadLinkEntity.insert(_connection, links)
  }

  /**
   * The whole list is written in one transaction with OR REPLACE, so a re-sent response overwrites
   * rather than aborts.
   */
  public override suspend fun insertResponses(responses: List<V2ResponseEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2ResponseEntity.insert(_connection, responses)
  }

  public override suspend fun insertResponseAnchors(anchors: List<V2ResponseAnchorEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2ResponseAnchorEntity.insert(_connection, anchors)
  }

  /**
   * The single and list variants share one adapter, so both replace a conflicting history row.
   */
  public override suspend fun insertThreadHistory(history: V2ThreadHistoryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2ThreadHistoryEntity.insert(_connection, history)
  }

  public override suspend fun insertThreadHistories(history: List<V2ThreadHistoryEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2ThreadHistoryEntity.insert(_connection, history)
  }

  /**
   * The single and list variants share the replacing favorite-board adapter.
   */
  public override suspend fun insertFavoriteBoard(favorite: V2FavoriteBoardEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2FavoriteBoardEntity.insert(_connection, favorite)
  }

  public override suspend fun insertFavoriteBoards(favorites: List<V2FavoriteBoardEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2FavoriteBoardEntity.insert(_connection, favorites)
  }

  /**
   * These assignments use OR ABORT, so one conflicting assignment throws and undoes the whole
   * list.
   */
  public override suspend fun insertFavoriteGroupBoards(assignments: List<V2FavoriteThreadGroupBoardEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2FavoriteThreadGroupBoardEntity.insert(_connection, assignments)
  }

  /**
   * A conflicting favorite thread throws and undoes the list, unlike favorite boards, which
   * replace.
   */
  public override suspend fun insertFavoriteThreads(favorites: List<V2FavoriteThreadEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2FavoriteThreadEntity.insert(_connection, favorites)
  }

  /**
   * The settings row is replaced if one with the same setting_id exists.
   */
  public override suspend fun insertNgSettings(settings: NgSettingsEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfNgSettingsEntity.insert(_connection, settings)
  }

  /**
   * Keywords with id 0 get new ids. Others replace any row that clashes with that id.
   */
  public override suspend fun insertNgKeywords(keywords: List<NgKeywordEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfNgKeywordEntity.insert(_connection, keywords)
  }

  /**
   * A position for a thread that conflicts with a stored one overwrites it.
   */
  public override suspend fun insertThreadReaderPosition(position: V2ThreadReaderPositionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2ThreadReaderPositionEntity.insert(_connection, position)
  }

  /**
   * The list is written in one transaction, and each boundary replaces any conflicting row.
   */
  public override suspend fun insertThreadResponseBoundaries(boundaries: List<V2ThreadResponseBoundaryEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2ThreadResponseBoundaryEntity.insert(_connection, boundaries)
  }

  /**
   * Runs read-only and outside a transaction. LIMIT 1 means at most one row is read even if
   * several areas match. Returns null when none does.
   */
  public override suspend fun findArea(
    source: String,
    acode: String,
    ctrid: String,
  ): V2AreaEntity? {
    val _sql: String = "SELECT * FROM areas WHERE source = ? AND source_acode = ? AND source_ctrid = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Bind indexes start at 1 and follow the order of the ? placeholders in the SQL.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, source)
        _argIndex = 2
        _stmt.bindText(_argIndex, acode)
        _argIndex = 3
        _stmt.bindText(_argIndex, ctrid)
        // Columns are located by name, so the order SELECT * returns them in does not matter. A
        // missing column throws before any row is read.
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
          // A value beyond the Int range keeps only its low 32 bits. For example, 4294967297 reads
          // back as 1.
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCatalogGeneration: Long
          _tmpCatalogGeneration = _stmt.getLong(_columnIndexOfCatalogGeneration)
          val _tmpIsAvailable: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsAvailable).toInt()
          // Any nonzero value counts as true, so 1 and 2 both give true and only 0 gives false.
          _tmpIsAvailable = _tmp != 0
          val _tmpLastSeenAt: Long
          _tmpLastSeenAt = _stmt.getLong(_columnIndexOfLastSeenAt)
          val _tmpLastFetchedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastFetchedAt)) {
            _tmpLastFetchedAt = null
          } else {
            _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt)
          }
          // Arguments are positional, so they must follow V2AreaEntity's constructor order.
          // Swapping two same-typed parameters in the entity would compile and silently misplace
          // values.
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

  /**
   * Same pattern as findArea. The lookup uses source plus source_board_id, and the first match or
   * null is returned.
   */
  public override suspend fun findBoard(source: String, sourceBoardId: String): V2BoardEntity? {
    val _sql: String = "SELECT * FROM boards WHERE source = ? AND source_board_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, source)
        _argIndex = 2
        _stmt.bindText(_argIndex, sourceBoardId)
        // A missing column among these six throws before step is called.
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
          // Each nullable timestamp gets its own isNull check, so one can be null while the other
          // is set.
          val _tmpLastFavoriteRefreshedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastFavoriteRefreshedAt)) {
            _tmpLastFavoriteRefreshedAt = null
          } else {
            _tmpLastFavoriteRefreshedAt = _stmt.getLong(_columnIndexOfLastFavoriteRefreshedAt)
          }
          // Positional construction, so the argument order must match V2BoardEntity's parameters.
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

  /**
   * Looks up one thread by source and source_thread_id, read-only. Returns null when no row
   * matches.
   */
  public override suspend fun findThread(source: String, sourceThreadId: String): V2ThreadEntity? {
    val _sql: String = "SELECT * FROM threads WHERE source = ? AND source_thread_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, source)
        _argIndex = 2
        _stmt.bindText(_argIndex, sourceThreadId)
        // Fifteen columns are resolved by name, matching the fifteen columns the thread insert
        // writes.
        val _columnIndexOfThreadKey: Int = getColumnIndexOrThrow(_stmt, "thread_key")
        val _columnIndexOfBoardKey: Int = getColumnIndexOrThrow(_stmt, "board_key")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfSourceThreadId: Int = getColumnIndexOrThrow(_stmt, "source_thread_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCreatedAtRaw: Int = getColumnIndexOrThrow(_stmt, "created_at_raw")
        val _columnIndexOfLastUpdatedAtRaw: Int = getColumnIndexOrThrow(_stmt, "last_updated_at_raw")
        val _columnIndexOfLastResponseNo: Int = getColumnIndexOrThrow(_stmt, "last_response_no")
        val _columnIndexOfTotalResponses: Int = getColumnIndexOrThrow(_stmt, "total_responses")
        val _columnIndexOfViewCount: Int = getColumnIndexOrThrow(_stmt, "view_count")
        val _columnIndexOfLastFetchedAt: Int = getColumnIndexOrThrow(_stmt, "last_fetched_at")
        val _columnIndexOfLastUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "last_updated_at")
        val _columnIndexOfSeriesKey: Int = getColumnIndexOrThrow(_stmt, "series_key")
        val _columnIndexOfStorageTier: Int = getColumnIndexOrThrow(_stmt, "storage_tier")
        val _columnIndexOfNgEvaluatedVersion: Int = getColumnIndexOrThrow(_stmt, "ng_evaluated_version")
        val _result: V2ThreadEntity?
        if (_stmt.step()) {
          val _tmpThreadKey: Long
          _tmpThreadKey = _stmt.getLong(_columnIndexOfThreadKey)
          val _tmpBoardKey: Long
          _tmpBoardKey = _stmt.getLong(_columnIndexOfBoardKey)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpSourceThreadId: String
          _tmpSourceThreadId = _stmt.getText(_columnIndexOfSourceThreadId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCreatedAtRaw: String?
          if (_stmt.isNull(_columnIndexOfCreatedAtRaw)) {
            _tmpCreatedAtRaw = null
          } else {
            _tmpCreatedAtRaw = _stmt.getText(_columnIndexOfCreatedAtRaw)
          }
          val _tmpLastUpdatedAtRaw: String?
          if (_stmt.isNull(_columnIndexOfLastUpdatedAtRaw)) {
            _tmpLastUpdatedAtRaw = null
          } else {
            _tmpLastUpdatedAtRaw = _stmt.getText(_columnIndexOfLastUpdatedAtRaw)
          }
          val _tmpLastResponseNo: Int?
          if (_stmt.isNull(_columnIndexOfLastResponseNo)) {
            _tmpLastResponseNo = null
          } else {
            // Counters are read as Long and narrowed to Int. This round-trips values written by
            // the thread insert, which widened Ints.
            _tmpLastResponseNo = _stmt.getLong(_columnIndexOfLastResponseNo).toInt()
          }
          val _tmpTotalResponses: Int?
          if (_stmt.isNull(_columnIndexOfTotalResponses)) {
            _tmpTotalResponses = null
          } else {
            _tmpTotalResponses = _stmt.getLong(_columnIndexOfTotalResponses).toInt()
          }
          val _tmpViewCount: Int?
          if (_stmt.isNull(_columnIndexOfViewCount)) {
            _tmpViewCount = null
          } else {
            _tmpViewCount = _stmt.getLong(_columnIndexOfViewCount).toInt()
          }
          val _tmpLastFetchedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastFetchedAt)) {
            _tmpLastFetchedAt = null
          } else {
            _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt)
          }
          val _tmpLastUpdatedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastUpdatedAt)) {
            _tmpLastUpdatedAt = null
          } else {
            _tmpLastUpdatedAt = _stmt.getLong(_columnIndexOfLastUpdatedAt)
          }
          val _tmpSeriesKey: String?
          if (_stmt.isNull(_columnIndexOfSeriesKey)) {
            _tmpSeriesKey = null
          } else {
            _tmpSeriesKey = _stmt.getText(_columnIndexOfSeriesKey)
          }
          val _tmpStorageTier: String
          // storage_tier is read without a null check, matching the insert, which always binds it.
          _tmpStorageTier = _stmt.getText(_columnIndexOfStorageTier)
          val _tmpNgEvaluatedVersion: Long
          _tmpNgEvaluatedVersion = _stmt.getLong(_columnIndexOfNgEvaluatedVersion)
          // Fifteen positional arguments must stay in V2ThreadEntity's constructor order.
          _result = V2ThreadEntity(_tmpThreadKey,_tmpBoardKey,_tmpSource,_tmpSourceThreadId,_tmpTitle,_tmpCreatedAtRaw,_tmpLastUpdatedAtRaw,_tmpLastResponseNo,_tmpTotalResponses,_tmpViewCount,_tmpLastFetchedAt,_tmpLastUpdatedAt,_tmpSeriesKey,_tmpStorageTier,_tmpNgEvaluatedVersion)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every field is bound and read directly as Long or text, with
     * booleans converted inline, so no type converter class is needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
