/*
 * Implements V2ImportDao on a RoomDatabase, writing rows into the area, board, thread, response,
 * favorite, NG and reader-state tables and finding single area, board and thread rows by their
 * source identifiers. The init block builds one EntityInsertAdapter per table, each pairing an
 * INSERT statement with a bind method that copies entity properties into numbered placeholders.
 * The insert methods only pass a borrowed connection and the entities to the matching adapter.
 * Each insert runs inside performSuspending with a writable connection and a transaction, so a
 * list insert that throws partway leaves none of its rows behind. The three find methods use a
 * read-only connection without a transaction, map the first matching row back into an entity and
 * close the statement on every path.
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
 * Holds one database reference and one insert adapter per table. The adapters are created once in
 * init and shared by every call. Apart from these final fields, the methods keep no state between
 * calls, so calls do not depend on each other's order.
 */
@Suppress("ClassName", "UNCHECKED_CAST", "LocalVariableName")
public class V2ImportDao_V2BootstrapDatabase13_Impl(
  __db: RoomDatabase,
) : V2ImportDao {
  /**
   * Passed to every performSuspending call, which lends a connection for the length of the block
   * and takes it back afterwards.
   */
  private val __db: RoomDatabase

  /**
   * Shared by insertAreas and insertArea; its OR ABORT statement makes any constraint conflict
   * throw.
   */
  private val __insertAdapterOfV2AreaEntity: EntityInsertAdapter<V2AreaEntity>

  /**
   * Shared by insertBoardSections and insertBoardSection; conflicts throw.
   */
  private val __insertAdapterOfV2BoardSectionEntity: EntityInsertAdapter<V2BoardSectionEntity>

  /**
   * Shared by insertBoards and insertBoard; conflicts throw.
   */
  private val __insertAdapterOfV2BoardEntity: EntityInsertAdapter<V2BoardEntity>

  /**
   * Shared by insertBoardRoutes and insertBoardRoute; conflicts throw.
   */
  private val __insertAdapterOfV2BoardRouteEntity: EntityInsertAdapter<V2BoardRouteEntity>

  /**
   * Used only by insertBoardPlacements, which returns no ids because this statement supplies every
   * key itself.
   */
  private val __insertAdapterOfV2BoardPlacementEntity: EntityInsertAdapter<V2BoardPlacementEntity>

  /**
   * Shared by insertThreads and insertThread; conflicts throw.
   */
  private val __insertAdapterOfV2ThreadEntity: EntityInsertAdapter<V2ThreadEntity>

  /**
   * Shared by insertThreadRoutes and insertThreadRoute; conflicts throw.
   */
  private val __insertAdapterOfV2ThreadRouteEntity: EntityInsertAdapter<V2ThreadRouteEntity>

  /**
   * Used by insertThreadLinks; conflicting rows are replaced rather than rejected.
   */
  private val __insertAdapterOfV2ThreadLinkEntity: EntityInsertAdapter<V2ThreadLinkEntity>

  /**
   * Used by insertResponses; conflicting rows are replaced.
   */
  private val __insertAdapterOfV2ResponseEntity: EntityInsertAdapter<V2ResponseEntity>

  /**
   * Used by insertResponseAnchors; conflicting rows are replaced.
   */
  private val __insertAdapterOfV2ResponseAnchorEntity: EntityInsertAdapter<V2ResponseAnchorEntity>

  /**
   * Used by both insertThreadHistory and insertThreadHistories, through the single-entity and list
   * overloads of insert.
   */
  private val __insertAdapterOfV2ThreadHistoryEntity: EntityInsertAdapter<V2ThreadHistoryEntity>

  /**
   * Used by insertFavoriteBoard and insertFavoriteBoards; conflicting rows are replaced.
   */
  private val __insertAdapterOfV2FavoriteBoardEntity: EntityInsertAdapter<V2FavoriteBoardEntity>

  /**
   * Used by insertFavoriteGroupBoards; unlike favorite_boards, a conflict here throws.
   */
  private val __insertAdapterOfV2FavoriteThreadGroupBoardEntity: EntityInsertAdapter<V2FavoriteThreadGroupBoardEntity>

  /**
   * Used by insertFavoriteThreads; a conflict throws.
   */
  private val __insertAdapterOfV2FavoriteThreadEntity: EntityInsertAdapter<V2FavoriteThreadEntity>

  /**
   * Used by insertNgSettings; a row with a conflicting key is replaced.
   */
  private val __insertAdapterOfNgSettingsEntity: EntityInsertAdapter<NgSettingsEntity>

  /**
   * Used by insertNgKeywords; combines a nullif key with replace-on-conflict.
   */
  private val __insertAdapterOfNgKeywordEntity: EntityInsertAdapter<NgKeywordEntity>

  /**
   * Used by insertThreadReaderPosition; a conflicting row is replaced.
   */
  private val __insertAdapterOfV2ThreadReaderPositionEntity:
      EntityInsertAdapter<V2ThreadReaderPositionEntity>

  /**
   * Used by insertThreadResponseBoundaries; a conflicting row is replaced.
   */
  private val __insertAdapterOfV2ThreadResponseBoundaryEntity:
      EntityInsertAdapter<V2ThreadResponseBoundaryEntity>
  /**
   * Stores the database first, then builds each adapter. All fields are vals, so each is assigned
   * exactly once here, before any insert method can run.
   */
  init {
    this.__db = __db
    // Maps V2AreaEntity to the areas table; bind must fill positions in exactly the order of the
    // column list in createQuery.
    __insertAdapterOfV2AreaEntity = object : EntityInsertAdapter<V2AreaEntity>() {
      // Twelve columns match twelve placeholders. nullif(?, 0) hands area_key a NULL when the
      // bound key is 0 and passes any other key through. For example, areaKey 0 binds NULL, while
      // 42 binds 42. OR ABORT makes a constraint conflict end the statement with an exception.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `areas` (`area_key`,`source`,`source_acode`,`source_ctrid`,`kind`,`name`,`source_url`,`sort_order`,`catalog_generation`,`is_available`,`last_seen_at`,`last_fetched_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: V2AreaEntity) {
        // Position 1 feeds the nullif, so 0 here is the one key value that becomes NULL.
        statement.bindLong(1, entity.areaKey)
        statement.bindText(2, entity.source)
        statement.bindText(3, entity.sourceAcode)
        statement.bindText(4, entity.sourceCtrid)
        statement.bindText(5, entity.kind)
        statement.bindText(6, entity.name)
        statement.bindText(7, entity.sourceUrl)
        // Int properties are widened to Long because the statement binds integers as 64-bit
        // values; findArea narrows sort_order back with toInt.
        statement.bindLong(8, entity.sortOrder.toLong())
        statement.bindLong(9, entity.catalogGeneration)
        // Booleans are written as 1 or 0; findArea reads any nonzero value back as true.
        val _tmp: Long = if (entity.isAvailable) 1L else 0L
        statement.bindLong(10, _tmp)
        statement.bindLong(11, entity.lastSeenAt)
        // Each nullable property is copied to a local so it can be smart-cast after the null
        // check; a null value binds SQL NULL instead of a number.
        val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
        if (_tmpLastFetchedAt == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpLastFetchedAt)
        }
      }
    }
    // Same pattern as areas: section_key goes through nullif, while areaKey at position 2 is bound
    // exactly as given.
    __insertAdapterOfV2BoardSectionEntity = object : EntityInsertAdapter<V2BoardSectionEntity>() {
      // Eight columns and placeholders; only the first goes through nullif.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `board_sections` (`section_key`,`area_key`,`source_category_id`,`name`,`source_url`,`sort_order`,`catalog_generation`,`last_fetched_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: V2BoardSectionEntity) {
        statement.bindLong(1, entity.sectionKey)
        statement.bindLong(2, entity.areaKey)
        statement.bindText(3, entity.sourceCategoryId)
        statement.bindText(4, entity.name)
        // Unlike areas, a section's source_url may be null and is then bound as SQL NULL.
        val _tmpSourceUrl: String? = entity.sourceUrl
        if (_tmpSourceUrl == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpSourceUrl)
        }
        // sortOrder is an Int widened for binding, as in the areas adapter.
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
    // Maps V2BoardEntity to boards; board_key goes through nullif, so 0 binds NULL.
    __insertAdapterOfV2BoardEntity = object : EntityInsertAdapter<V2BoardEntity>() {
      // Six columns; only board_key is wrapped in nullif.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `boards` (`board_key`,`source`,`source_board_id`,`canonical_name`,`last_fetched_at`,`last_favorite_refreshed_at`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: V2BoardEntity) {
        // A boardKey of 0 is the only value the nullif turns into NULL.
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
        // The two timestamps are checked separately, so either one can be null without affecting
        // the other.
        val _tmpLastFavoriteRefreshedAt: Long? = entity.lastFavoriteRefreshedAt
        if (_tmpLastFavoriteRefreshedAt == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpLastFavoriteRefreshedAt)
        }
      }
    }
    // Maps V2BoardRouteEntity to board_routes; board_route_key uses nullif, while board_key and
    // area_key are stored as given.
    __insertAdapterOfV2BoardRouteEntity = object : EntityInsertAdapter<V2BoardRouteEntity>() {
      // Eight columns; the two foreign-looking keys at positions 2 and 3 are not wrapped in
      // nullif.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `board_routes` (`board_route_key`,`board_key`,`area_key`,`source_category_id`,`source_url`,`is_available`,`last_seen_at`,`last_fetched_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: V2BoardRouteEntity) {
        statement.bindLong(1, entity.boardRouteKey)
        statement.bindLong(2, entity.boardKey)
        statement.bindLong(3, entity.areaKey)
        statement.bindText(4, entity.sourceCategoryId)
        statement.bindText(5, entity.sourceUrl)
        // isAvailable is stored as 1 or 0, the same rule used for areas.
        val _tmp: Long = if (entity.isAvailable) 1L else 0L
        statement.bindLong(6, _tmp)
        statement.bindLong(7, entity.lastSeenAt)
        val _tmpLastFetchedAt: Long? = entity.lastFetchedAt
        if (_tmpLastFetchedAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpLastFetchedAt)
        }
      }
    }
    // Maps V2BoardPlacementEntity to board_placements. No column uses nullif, so every key,
    // including 0, is stored exactly as supplied.
    __insertAdapterOfV2BoardPlacementEntity = object :
        EntityInsertAdapter<V2BoardPlacementEntity>() {
      // Five columns, all bound directly; OR ABORT makes a conflicting placement throw.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `board_placements` (`section_key`,`board_route_key`,`area_key`,`display_name`,`sort_order`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: V2BoardPlacementEntity) {
        // sectionKey and boardRouteKey are bound as given; no NULL substitution happens in this
        // table.
        statement.bindLong(1, entity.sectionKey)
        statement.bindLong(2, entity.boardRouteKey)
        statement.bindLong(3, entity.areaKey)
        statement.bindText(4, entity.displayName)
        statement.bindLong(5, entity.sortOrder.toLong())
      }
    }
    // Maps V2ThreadEntity to threads; thread_key uses nullif, and eight of the fifteen values may
    // be null.
    __insertAdapterOfV2ThreadEntity = object : EntityInsertAdapter<V2ThreadEntity>() {
      // Fifteen columns in a fixed order that the bind indexes 1 through 15 must follow.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `threads` (`thread_key`,`board_key`,`source`,`source_thread_id`,`title`,`created_at_raw`,`last_updated_at_raw`,`last_response_no`,`total_responses`,`view_count`,`last_fetched_at`,`last_updated_at`,`series_key`,`storage_tier`,`ng_evaluated_version`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: V2ThreadEntity) {
        // A threadKey of 0 becomes NULL through the nullif; boardKey at position 2 is stored as
        // given.
        statement.bindLong(1, entity.threadKey)
        statement.bindLong(2, entity.boardKey)
        statement.bindText(3, entity.source)
        statement.bindText(4, entity.sourceThreadId)
        statement.bindText(5, entity.title)
        // The raw date texts are stored unparsed and may be null independently.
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
        // The three nullable counts are Int values widened to Long, or SQL NULL when absent;
        // findThread narrows them back with toInt.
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
        // seriesKey is optional text and binds NULL when missing.
        val _tmpSeriesKey: String? = entity.seriesKey
        if (_tmpSeriesKey == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpSeriesKey)
        }
        // storageTier and ngEvaluatedVersion are non-null, so they are bound without a null check.
        statement.bindText(14, entity.storageTier)
        statement.bindLong(15, entity.ngEvaluatedVersion)
      }
    }
    // Maps V2ThreadRouteEntity to thread_routes; thread_route_key uses nullif, and the other three
    // keys are stored as given.
    __insertAdapterOfV2ThreadRouteEntity = object : EntityInsertAdapter<V2ThreadRouteEntity>() {
      // Eight columns; OR ABORT makes a conflicting route throw.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `thread_routes` (`thread_route_key`,`thread_key`,`board_key`,`board_route_key`,`source_url`,`thread_list_page`,`thread_list_order`,`last_seen_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: V2ThreadRouteEntity) {
        statement.bindLong(1, entity.threadRouteKey)
        statement.bindLong(2, entity.threadKey)
        statement.bindLong(3, entity.boardKey)
        statement.bindLong(4, entity.boardRouteKey)
        statement.bindText(5, entity.sourceUrl)
        // Page and order are both nullable Ints, checked and widened separately.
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
        statement.bindLong(8, entity.lastSeenAt)
      }
    }
    // Maps V2ThreadLinkEntity to thread_links with OR REPLACE and no nullif. A row that conflicts
    // on a unique or primary key is deleted and this one is inserted, so writing the same link
    // again overwrites it instead of throwing.
    __insertAdapterOfV2ThreadLinkEntity = object : EntityInsertAdapter<V2ThreadLinkEntity>() {
      // Six columns, all bound directly.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `thread_links` (`thread_key`,`relation_type`,`target_thread_key`,`target_source_thread_id`,`target_title`,`target_source_url`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: V2ThreadLinkEntity) {
        statement.bindLong(1, entity.threadKey)
        statement.bindText(2, entity.relationType)
        // targetThreadKey may be null, while targetSourceThreadId at position 4 is always required
        // text.
        val _tmpTargetThreadKey: Long? = entity.targetThreadKey
        if (_tmpTargetThreadKey == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpTargetThreadKey)
        }
        // targetSourceThreadId is non-null, so it is always bound as text.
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
    // Maps V2ResponseEntity to responses with OR REPLACE. A response that conflicts with a stored
    // one replaces it, so writing a thread's responses again updates them.
    __insertAdapterOfV2ResponseEntity = object : EntityInsertAdapter<V2ResponseEntity>() {
      // Nine columns, none generated; the caller supplies both thread_key and response_no.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `responses` (`thread_key`,`response_no`,`author`,`posted_at_raw`,`body_raw`,`body_normalized`,`is_deleted`,`source_page`,`hidden_by_ng`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: V2ResponseEntity) {
        // threadKey and the widened responseNo are always bound, because neither can be null.
        statement.bindLong(1, entity.threadKey)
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
        statement.bindText(5, entity.bodyRaw)
        statement.bindText(6, entity.bodyNormalized)
        // isDeleted is stored as 1 or 0.
        val _tmp: Long = if (entity.isDeleted) 1L else 0L
        statement.bindLong(7, _tmp)
        val _tmpSourcePage: Int? = entity.sourcePage
        if (_tmpSourcePage == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpSourcePage.toLong())
        }
        // hiddenByNg is converted with toLong and stored as its numeric value, not through the 1/0
        // boolean rule.
        statement.bindLong(9, entity.hiddenByNg.toLong())
      }
    }
    // Maps V2ResponseAnchorEntity to response_anchors with OR REPLACE; all four values are
    // non-null.
    __insertAdapterOfV2ResponseAnchorEntity = object :
        EntityInsertAdapter<V2ResponseAnchorEntity>() {
      // Four columns; both response numbers are Ints widened in bind.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `response_anchors` (`thread_key`,`source_response_no`,`target_response_no`,`anchor_text`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: V2ResponseAnchorEntity) {
        statement.bindLong(1, entity.threadKey)
        statement.bindLong(2, entity.sourceResponseNo.toLong())
        statement.bindLong(3, entity.targetResponseNo.toLong())
        statement.bindText(4, entity.anchorText)
      }
    }
    // Maps V2ThreadHistoryEntity to thread_history with OR REPLACE; all three values are Longs
    // bound directly.
    __insertAdapterOfV2ThreadHistoryEntity = object :
        EntityInsertAdapter<V2ThreadHistoryEntity>() {
      // A conflicting history row is replaced, so writing a thread's history again updates it
      // rather than throwing.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `thread_history` (`thread_key`,`thread_route_key`,`last_opened_at`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: V2ThreadHistoryEntity) {
        statement.bindLong(1, entity.threadKey)
        statement.bindLong(2, entity.threadRouteKey)
        statement.bindLong(3, entity.lastOpenedAt)
      }
    }
    // Maps V2FavoriteBoardEntity to favorite_boards with OR REPLACE; a conflicting favorite is
    // overwritten.
    __insertAdapterOfV2FavoriteBoardEntity = object :
        EntityInsertAdapter<V2FavoriteBoardEntity>() {
      // Three non-null Long columns, bound in list order.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `favorite_boards` (`board_key`,`preferred_board_route_key`,`added_at`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: V2FavoriteBoardEntity) {
        statement.bindLong(1, entity.boardKey)
        statement.bindLong(2, entity.preferredBoardRouteKey)
        statement.bindLong(3, entity.addedAt)
      }
    }
    // Maps V2FavoriteThreadGroupBoardEntity to favorite_thread_group_boards with OR ABORT, so a
    // conflicting assignment makes the calling insert throw.
    __insertAdapterOfV2FavoriteThreadGroupBoardEntity = object : EntityInsertAdapter<V2FavoriteThreadGroupBoardEntity>() {
      // Four columns, all bound directly, with no generated key.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `favorite_thread_group_boards` (`board_key`,`favorite_group_key`,`preferred_board_route_key`,`assigned_at`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: V2FavoriteThreadGroupBoardEntity) {
        statement.bindLong(1, entity.boardKey)
        statement.bindLong(2, entity.favoriteGroupKey)
        statement.bindLong(3, entity.preferredBoardRouteKey)
        statement.bindLong(4, entity.assignedAt)
      }
    }
    // Maps V2FavoriteThreadEntity to favorite_threads with OR ABORT; a conflict throws instead of
    // replacing.
    __insertAdapterOfV2FavoriteThreadEntity = object : EntityInsertAdapter<V2FavoriteThreadEntity>()
        {
      // Three non-null columns, bound in list order.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `favorite_threads` (`thread_key`,`preferred_thread_route_key`,`added_at`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: V2FavoriteThreadEntity) {
        statement.bindLong(1, entity.threadKey)
        statement.bindLong(2, entity.preferredThreadRouteKey)
        statement.bindLong(3, entity.addedAt)
      }
    }
    // Maps NgSettingsEntity to ng_settings with OR REPLACE; a row with a conflicting setting_id is
    // replaced.
    __insertAdapterOfNgSettingsEntity = object : EntityInsertAdapter<NgSettingsEntity>() {
      // Three columns; setting_id is supplied by the caller, not generated.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `ng_settings` (`setting_id`,`current_ng_version`,`updated_at`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: NgSettingsEntity) {
        // settingId is an Int widened for binding.
        statement.bindLong(1, entity.settingId.toLong())
        statement.bindLong(2, entity.currentNgVersion)
        statement.bindLong(3, entity.updatedAt)
      }
    }
    // Maps NgKeywordEntity to ng_keywords. nullif and OR REPLACE combine: a keywordId of 0 binds
    // NULL, while a nonzero id that conflicts with an existing row replaces that row.
    __insertAdapterOfNgKeywordEntity = object : EntityInsertAdapter<NgKeywordEntity>() {
      // Six columns; only keyword_id is wrapped in nullif.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `ng_keywords` (`keyword_id`,`keyword`,`enabled`,`deleted`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: NgKeywordEntity) {
        // keywordId 0 is the value that becomes NULL; for example, 7 binds 7 and can replace an
        // existing row.
        statement.bindLong(1, entity.keywordId)
        statement.bindText(2, entity.keyword)
        // enabled and deleted each get their own 1/0 local.
        val _tmp: Long = if (entity.enabled) 1L else 0L
        statement.bindLong(3, _tmp)
        // deleted uses the same 1/0 rule as enabled.
        val _tmp_1: Long = if (entity.deleted) 1L else 0L
        statement.bindLong(4, _tmp_1)
        statement.bindLong(5, entity.createdAt)
        statement.bindLong(6, entity.updatedAt)
      }
    }
    // Maps V2ThreadReaderPositionEntity to thread_reader_positions with OR REPLACE.
    __insertAdapterOfV2ThreadReaderPositionEntity = object :
        EntityInsertAdapter<V2ThreadReaderPositionEntity>() {
      // Three columns; a conflicting position row is replaced.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `thread_reader_positions` (`thread_key`,`last_viewed_response_no`,`updated_at`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: V2ThreadReaderPositionEntity) {
        statement.bindLong(1, entity.threadKey)
        // lastViewedResponseNo is an Int widened for binding.
        statement.bindLong(2, entity.lastViewedResponseNo.toLong())
        statement.bindLong(3, entity.updatedAt)
      }
    }
    // Maps V2ThreadResponseBoundaryEntity to thread_response_boundaries with OR REPLACE. Unlike
    // the reader-position adapter, updatedAt here is nullable.
    __insertAdapterOfV2ThreadResponseBoundaryEntity = object :
        EntityInsertAdapter<V2ThreadResponseBoundaryEntity>() {
      // Three columns; a conflicting boundary row is replaced.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `thread_response_boundaries` (`thread_key`,`last_acknowledged_response_no`,`updated_at`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: V2ThreadResponseBoundaryEntity) {
        statement.bindLong(1, entity.threadKey)
        statement.bindLong(2, entity.lastAcknowledgedResponseNo.toLong())
        // A missing updatedAt binds SQL NULL at position 3.
        val _tmpUpdatedAt: Long? = entity.updatedAt
        if (_tmpUpdatedAt == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpUpdatedAt)
        }
      }
    }
  }

  /**
   * performSuspending(__db, false, true) gets a writable connection and runs the block in a
   * transaction. insertAndReturnIdsList runs the statement once per area and returns the row ids
   * in list order. An empty list gives an empty result, and a conflict on any area throws and
   * rolls back the areas this call already wrote.
   */
  public override suspend fun insertAreas(areas: List<V2AreaEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2AreaEntity.insertAndReturnIdsList(_connection, areas)
  }

  /**
   * Returns the row id of the inserted row; because of OR ABORT, a conflict throws instead of
   * returning an id.
   */
  public override suspend fun insertArea(area: V2AreaEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2AreaEntity.insertAndReturnId(_connection, area)
  }

  /**
   * Returns one row id per section, in list order; all sections are written or none are.
   */
  public override suspend fun insertBoardSections(sections: List<V2BoardSectionEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2BoardSectionEntity.insertAndReturnIdsList(_connection, sections)
  }

  /**
   * Returns the row id of the single new section; a conflict throws.
   */
  public override suspend fun insertBoardSection(section: V2BoardSectionEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2BoardSectionEntity.insertAndReturnId(_connection, section)
  }

  /**
   * Returns one row id per board, in list order, inside one transaction.
   */
  public override suspend fun insertBoards(boards: List<V2BoardEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2BoardEntity.insertAndReturnIdsList(_connection, boards)
  }

  /**
   * Returns the row id of the single new board; a conflict throws.
   */
  public override suspend fun insertBoard(board: V2BoardEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2BoardEntity.insertAndReturnId(_connection, board)
  }

  /**
   * Returns one row id per route, in list order, inside one transaction.
   */
  public override suspend fun insertBoardRoutes(routes: List<V2BoardRouteEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2BoardRouteEntity.insertAndReturnIdsList(_connection, routes)
  }

  /**
   * Returns the row id of the single new route; a conflict throws.
   */
  public override suspend fun insertBoardRoute(route: V2BoardRouteEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2BoardRouteEntity.insertAndReturnId(_connection, route)
  }

  /**
   * Uses insert rather than the id-returning form, since placements carry caller-supplied keys. A
   * conflict throws and rolls back the whole list.
   */
  public override suspend fun insertBoardPlacements(placements: List<V2BoardPlacementEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2BoardPlacementEntity.insert(_connection, placements)
  }

  /**
   * Returns one row id per thread, in list order; a conflict on any thread rolls back the list.
   */
  public override suspend fun insertThreads(threads: List<V2ThreadEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2ThreadEntity.insertAndReturnIdsList(_connection, threads)
  }

  /**
   * Returns the row id of the single new thread; a conflict throws.
   */
  public override suspend fun insertThread(thread: V2ThreadEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2ThreadEntity.insertAndReturnId(_connection, thread)
  }

  /**
   * Returns one row id per thread route, in list order, inside one transaction.
   */
  public override suspend fun insertThreadRoutes(routes: List<V2ThreadRouteEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2ThreadRouteEntity.insertAndReturnIdsList(_connection, routes)
  }

  /**
   * Returns the row id of the single new thread route; a conflict throws.
   */
  public override suspend fun insertThreadRoute(route: V2ThreadRouteEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2ThreadRouteEntity.insertAndReturnId(_connection, route)
  }

  /**
   * Links replace conflicting rows, so this call does not throw on repeated links and returns
   * nothing.
   */
  public override suspend fun insertThreadLinks(links: List<V2ThreadLinkEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2ThreadLinkEntity.insert(_connection, links)
  }

  /**
   * Responses replace conflicting rows, so writing the same responses again updates them within
   * one transaction.
   */
  public override suspend fun insertResponses(responses: List<V2ResponseEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2ResponseEntity.insert(_connection, responses)
  }

  /**
   * Uses a block body, so performSuspending's result is discarded and the method returns Unit.
   */
  public override suspend fun insertResponseAnchors(anchors: List<V2ResponseAnchorEntity>) {
    // Writable transaction; replaced anchors do not throw.
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfV2ResponseAnchorEntity.insert(_connection, anchors)
    }
  }

  /**
   * Uses the single-entity insert overload of the same adapter that insertThreadHistories uses
   * with a list.
   */
  public override suspend fun insertThreadHistory(history: V2ThreadHistoryEntity) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfV2ThreadHistoryEntity.insert(_connection, history)
    }
  }

  /**
   * Writes every history row in one transaction; conflicting rows are replaced.
   */
  public override suspend fun insertThreadHistories(history: List<V2ThreadHistoryEntity>) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfV2ThreadHistoryEntity.insert(_connection, history)
    }
  }

  /**
   * Replaces any conflicting favorite board; returns Unit.
   */
  public override suspend fun insertFavoriteBoard(favorite: V2FavoriteBoardEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2FavoriteBoardEntity.insert(_connection, favorite)
  }

  /**
   * Same adapter as insertFavoriteBoard, applied to a list in one transaction.
   */
  public override suspend fun insertFavoriteBoards(favorites: List<V2FavoriteBoardEntity>) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfV2FavoriteBoardEntity.insert(_connection, favorites)
    }
  }

  /**
   * OR ABORT: a conflicting assignment throws and rolls back the whole list.
   */
  public override suspend fun insertFavoriteGroupBoards(assignments: List<V2FavoriteThreadGroupBoardEntity>) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfV2FavoriteThreadGroupBoardEntity.insert(_connection, assignments)
    }
  }

  /**
   * OR ABORT: a conflicting favorite thread throws and rolls back the whole list.
   */
  public override suspend fun insertFavoriteThreads(favorites: List<V2FavoriteThreadEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfV2FavoriteThreadEntity.insert(_connection, favorites)
  }

  /**
   * Writes or replaces the single settings row identified by settingId.
   */
  public override suspend fun insertNgSettings(settings: NgSettingsEntity) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfNgSettingsEntity.insert(_connection, settings)
    }
  }

  /**
   * Keywords with id 0 get a NULL key, and others replace any row they conflict with, all in one
   * transaction.
   */
  public override suspend fun insertNgKeywords(keywords: List<NgKeywordEntity>) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfNgKeywordEntity.insert(_connection, keywords)
    }
  }

  /**
   * Writes or replaces one reader position.
   */
  public override suspend fun insertThreadReaderPosition(position: V2ThreadReaderPositionEntity) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfV2ThreadReaderPositionEntity.insert(_connection, position)
    }
  }

  /**
   * Writes or replaces each boundary in one transaction.
   */
  public override suspend fun insertThreadResponseBoundaries(boundaries: List<V2ThreadResponseBoundaryEntity>) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfV2ThreadResponseBoundaryEntity.insert(_connection, boundaries)
    }
  }

  /**
   * Returns the first areas row matching all three source identifiers, or null when none matches.
   * LIMIT 1 without ORDER BY does not fix which row is returned if several match.
   */
  public override suspend fun findArea(
    source: String,
    acode: String,
    ctrid: String,
  ): V2AreaEntity? {
    // Placeholders 1 to 3 follow the WHERE clause order: source, source_acode, source_ctrid.
    val _sql: String = "SELECT * FROM areas WHERE source = ? AND source_acode = ? AND source_ctrid = ? LIMIT 1"
    // performSuspending(__db, true, false) asks for a read-only connection with no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // Everything after prepare sits inside try, so the statement is closed even when binding, a
      // column lookup or a read throws.
      try {
        // The argument index is set before each bind; the values must match the WHERE clause
        // order.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, source)
        _argIndex = 2
        _stmt.bindText(_argIndex, acode)
        _argIndex = 3
        _stmt.bindText(_argIndex, ctrid)
        // Columns are found by name, so the column order of SELECT * does not matter, but a column
        // missing from the table throws here.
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
        // step returns true only when a row exists; with no match the result stays null.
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
          // sort_order is stored as a 64-bit integer and narrowed back to Int.
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCatalogGeneration: Long
          _tmpCatalogGeneration = _stmt.getLong(_columnIndexOfCatalogGeneration)
          val _tmpIsAvailable: Boolean
          val _tmp: Int
          // is_available is read as an integer first.
          _tmp = _stmt.getLong(_columnIndexOfIsAvailable).toInt()
          // Any nonzero stored value counts as true, matching the 1/0 written by the insert
          // adapter.
          _tmpIsAvailable = _tmp != 0
          val _tmpLastSeenAt: Long
          _tmpLastSeenAt = _stmt.getLong(_columnIndexOfLastSeenAt)
          // Reading a NULL column as a number yields 0, so the isNull check is what keeps an
          // absent timestamp null instead of 0.
          val _tmpLastFetchedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastFetchedAt)) {
            _tmpLastFetchedAt = null
          } else {
            _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt)
          }
          // The arguments are positional and must stay in the order of V2AreaEntity's constructor
          // parameters.
          _result =
              V2AreaEntity(_tmpAreaKey, _tmpSource, _tmpSourceAcode, _tmpSourceCtrid, _tmpKind, _tmpName, _tmpSourceUrl, _tmpSortOrder, _tmpCatalogGeneration, _tmpIsAvailable, _tmpLastSeenAt, _tmpLastFetchedAt)
        } else {
          // No matching row, so the caller receives null.
          _result = null
        }
        // The block's last expression becomes the value returned by performSuspending.
        _result
      } finally {
        // Runs on every path, including the null result and exceptions.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the first boards row matching source and source_board_id, or null when none matches.
   */
  public override suspend fun findBoard(source: String, sourceBoardId: String): V2BoardEntity? {
    // Two placeholders, bound in the order source, then source_board_id.
    val _sql: String = "SELECT * FROM boards WHERE source = ? AND source_board_id = ? LIMIT 1"
    // Read-only connection without a transaction, as in findArea.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, source)
        _argIndex = 2
        _stmt.bindText(_argIndex, sourceBoardId)
        // Name-based column lookup; a missing column throws before any row is read.
        val _columnIndexOfBoardKey: Int = getColumnIndexOrThrow(_stmt, "board_key")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfSourceBoardId: Int = getColumnIndexOrThrow(_stmt, "source_board_id")
        val _columnIndexOfCanonicalName: Int = getColumnIndexOrThrow(_stmt, "canonical_name")
        val _columnIndexOfLastFetchedAt: Int = getColumnIndexOrThrow(_stmt, "last_fetched_at")
        val _columnIndexOfLastFavoriteRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "last_favorite_refreshed_at")
        // Stays null unless step finds a row.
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
          // Without the isNull check, a NULL timestamp would be read as 0.
          val _tmpLastFetchedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastFetchedAt)) {
            _tmpLastFetchedAt = null
          } else {
            _tmpLastFetchedAt = _stmt.getLong(_columnIndexOfLastFetchedAt)
          }
          // Checked separately from last_fetched_at, so either timestamp can be null on its own.
          val _tmpLastFavoriteRefreshedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastFavoriteRefreshedAt)) {
            _tmpLastFavoriteRefreshedAt = null
          } else {
            _tmpLastFavoriteRefreshedAt = _stmt.getLong(_columnIndexOfLastFavoriteRefreshedAt)
          }
          // Positional arguments in V2BoardEntity's constructor order.
          _result = V2BoardEntity(_tmpBoardKey, _tmpSource, _tmpSourceBoardId, _tmpCanonicalName, _tmpLastFetchedAt, _tmpLastFavoriteRefreshedAt)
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
   * Returns the first threads row matching source and source_thread_id, or null when none matches,
   * using the same read-only, close-on-every-path pattern as findArea.
   */
  public override suspend fun findThread(source: String, sourceThreadId: String): V2ThreadEntity? {
    // Binds source first, then source_thread_id.
    val _sql: String = "SELECT * FROM threads WHERE source = ? AND source_thread_id = ? LIMIT 1"
    // Read-only connection without a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, source)
        _argIndex = 2
        _stmt.bindText(_argIndex, sourceThreadId)
        val _columnIndexOfThreadKey: Int = getColumnIndexOrThrow(_stmt, "thread_key")
        val _columnIndexOfBoardKey: Int = getColumnIndexOrThrow(_stmt, "board_key")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfSourceThreadId: Int = getColumnIndexOrThrow(_stmt, "source_thread_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCreatedAtRaw: Int = getColumnIndexOrThrow(_stmt, "created_at_raw")
        val _columnIndexOfLastUpdatedAtRaw: Int = getColumnIndexOrThrow(_stmt, "last_updated_at_raw")
        // Fifteen columns are resolved by name; any one missing throws.
        val _columnIndexOfLastResponseNo: Int = getColumnIndexOrThrow(_stmt, "last_response_no")
        val _columnIndexOfTotalResponses: Int = getColumnIndexOrThrow(_stmt, "total_responses")
        val _columnIndexOfViewCount: Int = getColumnIndexOrThrow(_stmt, "view_count")
        val _columnIndexOfLastFetchedAt: Int = getColumnIndexOrThrow(_stmt, "last_fetched_at")
        val _columnIndexOfLastUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "last_updated_at")
        val _columnIndexOfSeriesKey: Int = getColumnIndexOrThrow(_stmt, "series_key")
        val _columnIndexOfStorageTier: Int = getColumnIndexOrThrow(_stmt, "storage_tier")
        val _columnIndexOfNgEvaluatedVersion: Int = getColumnIndexOrThrow(_stmt, "ng_evaluated_version")
        // Stays null when step finds no row.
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
          // Each nullable count keeps null for a NULL column instead of the 0 a numeric read would
          // give.
          val _tmpLastResponseNo: Int?
          if (_stmt.isNull(_columnIndexOfLastResponseNo)) {
            _tmpLastResponseNo = null
          } else {
            // Narrowed from the 64-bit stored value back to Int, as with the other counts.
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
          // storage_tier is read with no null check because the entity requires it.
          val _tmpStorageTier: String
          _tmpStorageTier = _stmt.getText(_columnIndexOfStorageTier)
          val _tmpNgEvaluatedVersion: Long
          _tmpNgEvaluatedVersion = _stmt.getLong(_columnIndexOfNgEvaluatedVersion)
          // Fifteen positional arguments in V2ThreadEntity's constructor order; changing a column
          // means updating this list, the column lookups and the insert adapter together.
          _result =
              V2ThreadEntity(_tmpThreadKey, _tmpBoardKey, _tmpSource, _tmpSourceThreadId, _tmpTitle, _tmpCreatedAtRaw, _tmpLastUpdatedAtRaw, _tmpLastResponseNo, _tmpTotalResponses, _tmpViewCount, _tmpLastFetchedAt, _tmpLastUpdatedAt, _tmpSeriesKey, _tmpStorageTier, _tmpNgEvaluatedVersion)
        } else {
          // No matching thread gives null.
          _result = null
        }
        _result
      } finally {
        // Closes the statement on every path.
        _stmt.close()
      }
    }
  }

  /**
   * Exposes the converter list for this DAO.
   */
  public companion object {
    /**
     * Empty, because every mapping in this class is done inline with text binds, integer binds and
     * the 1/0 boolean rule.
     */
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
