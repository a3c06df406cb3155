package jp.zalvavo.core.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  private val _catalogDao: Lazy<CatalogDao> = lazy {
    CatalogDao_Impl(this)
  }

  private val _threadDao: Lazy<ThreadDao> = lazy {
    ThreadDao_Impl(this)
  }

  private val _favoriteDao: Lazy<FavoriteDao> = lazy {
    FavoriteDao_Impl(this)
  }

  private val _ngWordDao: Lazy<NgWordDao> = lazy {
    NgWordDao_AppDatabase_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(11,
        "f889db306c3cc6e6ca7f68e3973e1537", "1f72e3adaa135ab533307a2c57a9a836") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `areas` (`area_id` TEXT NOT NULL, `name` TEXT NOT NULL, `source_url` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, `last_fetched_at` INTEGER, PRIMARY KEY(`area_id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_areas_sort_order` ON `areas` (`sort_order`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `board_categories` (`area_id` TEXT NOT NULL, `category_id` TEXT NOT NULL, `name` TEXT NOT NULL, `source_url` TEXT, `sort_order` INTEGER NOT NULL, `last_fetched_at` INTEGER, PRIMARY KEY(`area_id`, `category_id`), FOREIGN KEY(`area_id`) REFERENCES `areas`(`area_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_board_categories_category_id` ON `board_categories` (`category_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_board_categories_area_id` ON `board_categories` (`area_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_board_categories_area_id_sort_order` ON `board_categories` (`area_id`, `sort_order`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `boards` (`board_id` TEXT NOT NULL, `area_id` TEXT NOT NULL, `category_id` TEXT NOT NULL, `name` TEXT NOT NULL, `source_url` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, `is_favorite` INTEGER NOT NULL, `last_fetched_at` INTEGER, `last_favorite_refreshed_at` INTEGER, PRIMARY KEY(`board_id`), FOREIGN KEY(`area_id`) REFERENCES `areas`(`area_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`area_id`, `category_id`) REFERENCES `board_categories`(`area_id`, `category_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_boards_category_id` ON `boards` (`category_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_boards_area_id` ON `boards` (`area_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_boards_area_id_category_id` ON `boards` (`area_id`, `category_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_boards_category_id_sort_order` ON `boards` (`category_id`, `sort_order`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_boards_is_favorite` ON `boards` (`is_favorite`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `board_placements` (`area_id` TEXT NOT NULL, `category_id` TEXT NOT NULL, `board_id` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, `last_fetched_at` INTEGER, PRIMARY KEY(`area_id`, `category_id`, `board_id`), FOREIGN KEY(`area_id`, `category_id`) REFERENCES `board_categories`(`area_id`, `category_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`board_id`) REFERENCES `boards`(`board_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_board_placements_board_id` ON `board_placements` (`board_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_board_placements_area_id_category_id` ON `board_placements` (`area_id`, `category_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_board_placements_area_id_last_fetched_at` ON `board_placements` (`area_id`, `last_fetched_at`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `threads` (`thread_id` TEXT NOT NULL, `board_id` TEXT NOT NULL, `title` TEXT NOT NULL, `source_url` TEXT NOT NULL, `thread_list_page` INTEGER, `thread_list_order` INTEGER, `created_at_raw` TEXT, `last_updated_at_raw` TEXT, `last_response_no` INTEGER, `total_responses` INTEGER, `view_count` INTEGER, `last_fetched_at` INTEGER, `last_updated_at` INTEGER, `previous_thread_id` TEXT, `previous_thread_title` TEXT, `previous_thread_url` TEXT, `next_thread_id` TEXT, `next_thread_title` TEXT, `next_thread_url` TEXT, `series_key` TEXT, `is_favorite` INTEGER NOT NULL, `favorite_added_at` INTEGER, `storage_tier` TEXT NOT NULL, `ng_evaluated_version` INTEGER NOT NULL, PRIMARY KEY(`thread_id`), FOREIGN KEY(`board_id`) REFERENCES `boards`(`board_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_threads_board_id` ON `threads` (`board_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_threads_storage_tier` ON `threads` (`storage_tier`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_threads_is_favorite` ON `threads` (`is_favorite`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_threads_board_id_last_updated_at` ON `threads` (`board_id`, `last_updated_at`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_threads_ng_evaluated_version` ON `threads` (`ng_evaluated_version`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `responses` (`thread_id` TEXT NOT NULL, `response_no` INTEGER NOT NULL, `author` TEXT, `posted_at_raw` TEXT, `body_raw` TEXT NOT NULL, `body_normalized` TEXT NOT NULL, `is_deleted` INTEGER NOT NULL, `source_page` INTEGER, `hidden_by_ng` INTEGER NOT NULL, PRIMARY KEY(`thread_id`, `response_no`), FOREIGN KEY(`thread_id`) REFERENCES `threads`(`thread_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_responses_thread_id_response_no` ON `responses` (`thread_id`, `response_no`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `response_anchors` (`thread_id` TEXT NOT NULL, `source_response_no` INTEGER NOT NULL, `target_response_no` INTEGER NOT NULL, `anchor_text` TEXT NOT NULL, PRIMARY KEY(`thread_id`, `source_response_no`, `target_response_no`), FOREIGN KEY(`thread_id`) REFERENCES `threads`(`thread_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_response_anchors_thread_id_source_response_no` ON `response_anchors` (`thread_id`, `source_response_no`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_response_anchors_thread_id_target_response_no` ON `response_anchors` (`thread_id`, `target_response_no`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `favorite_thread_states` (`thread_id` TEXT NOT NULL, `last_read_response_no` INTEGER NOT NULL, `last_known_response_no` INTEGER NOT NULL, `has_unread` INTEGER NOT NULL, `unread_count` INTEGER NOT NULL, `updated_at` INTEGER, PRIMARY KEY(`thread_id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_favorite_thread_states_has_unread` ON `favorite_thread_states` (`has_unread`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `thread_history` (`thread_id` TEXT NOT NULL, `last_opened_at` INTEGER NOT NULL, PRIMARY KEY(`thread_id`), FOREIGN KEY(`thread_id`) REFERENCES `threads`(`thread_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_thread_history_last_opened_at` ON `thread_history` (`last_opened_at`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ng_settings` (`setting_id` INTEGER NOT NULL, `current_ng_version` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`setting_id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ng_keywords` (`keyword_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `keyword` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ng_keywords_keyword` ON `ng_keywords` (`keyword`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ng_keywords_enabled_deleted` ON `ng_keywords` (`enabled`, `deleted`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f889db306c3cc6e6ca7f68e3973e1537')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `areas`")
        connection.execSQL("DROP TABLE IF EXISTS `board_categories`")
        connection.execSQL("DROP TABLE IF EXISTS `boards`")
        connection.execSQL("DROP TABLE IF EXISTS `board_placements`")
        connection.execSQL("DROP TABLE IF EXISTS `threads`")
        connection.execSQL("DROP TABLE IF EXISTS `responses`")
        connection.execSQL("DROP TABLE IF EXISTS `response_anchors`")
        connection.execSQL("DROP TABLE IF EXISTS `favorite_thread_states`")
        connection.execSQL("DROP TABLE IF EXISTS `thread_history`")
        connection.execSQL("DROP TABLE IF EXISTS `ng_settings`")
        connection.execSQL("DROP TABLE IF EXISTS `ng_keywords`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsAreas: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAreas.put("area_id", TableInfo.Column("area_id", "TEXT", true, 1, null, 1))
        _columnsAreas.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsAreas.put("source_url", TableInfo.Column("source_url", "TEXT", true, 0, null, 1))
        _columnsAreas.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0, null, 1))
        _columnsAreas.put("last_fetched_at", TableInfo.Column("last_fetched_at", "INTEGER", false, 0, null, 1))
        val _foreignKeysAreas: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAreas: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAreas.add(TableInfo.Index("index_areas_sort_order", false, listOf("sort_order"),
            listOf("ASC")))
        val _infoAreas: TableInfo = TableInfo("areas", _columnsAreas, _foreignKeysAreas,
            _indicesAreas)
        val _existingAreas: TableInfo = read(connection, "areas")
        if (!_infoAreas.equals(_existingAreas)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |areas(jp.zalvavo.core.database.AreaEntity).
              | Expected:
              |""".trimMargin() + _infoAreas + """
              |
              | Found:
              |""".trimMargin() + _existingAreas)
        }
        val _columnsBoardCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBoardCategories.put("area_id", TableInfo.Column("area_id", "TEXT", true, 1, null,
            1))
        _columnsBoardCategories.put("category_id", TableInfo.Column("category_id", "TEXT", true,
            2, null, 1))
        _columnsBoardCategories.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsBoardCategories.put("source_url", TableInfo.Column("source_url", "TEXT", false, 0,
            null, 1))
        _columnsBoardCategories.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0,
            null, 1))
        _columnsBoardCategories.put("last_fetched_at", TableInfo.Column("last_fetched_at",
            "INTEGER", false, 0, null, 1))
        val _foreignKeysBoardCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysBoardCategories.add(TableInfo.ForeignKey("areas", "CASCADE", "NO ACTION",
            listOf("area_id"), listOf("area_id")))
        val _indicesBoardCategories: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesBoardCategories.add(TableInfo.Index("index_board_categories_category_id", false,
            listOf("category_id"), listOf("ASC")))
        _indicesBoardCategories.add(TableInfo.Index("index_board_categories_area_id", false,
            listOf("area_id"), listOf("ASC")))
        _indicesBoardCategories.add(TableInfo.Index("index_board_categories_area_id_sort_order",
            false, listOf("area_id", "sort_order"), listOf("ASC", "ASC")))
        val _infoBoardCategories: TableInfo = TableInfo("board_categories", _columnsBoardCategories,
            _foreignKeysBoardCategories, _indicesBoardCategories)
        val _existingBoardCategories: TableInfo = read(connection, "board_categories")
        if (!_infoBoardCategories.equals(_existingBoardCategories)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |board_categories(jp.zalvavo.core.database.BoardCategoryEntity).
              | Expected:
              |""".trimMargin() + _infoBoardCategories + """
              |
              | Found:
              |""".trimMargin() + _existingBoardCategories)
        }
        val _columnsBoards: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBoards.put("board_id", TableInfo.Column("board_id", "TEXT", true, 1, null, 1))
        _columnsBoards.put("area_id", TableInfo.Column("area_id", "TEXT", true, 0, null, 1))
        _columnsBoards.put("category_id", TableInfo.Column("category_id", "TEXT", true, 0, null, 1))
        _columnsBoards.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsBoards.put("source_url", TableInfo.Column("source_url", "TEXT", true, 0, null, 1))
        _columnsBoards.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0, null, 1))
        _columnsBoards.put("is_favorite", TableInfo.Column("is_favorite", "INTEGER", true, 0, null,
            1))
        _columnsBoards.put("last_fetched_at", TableInfo.Column("last_fetched_at", "INTEGER", false,
            0, null, 1))
        _columnsBoards.put("last_favorite_refreshed_at", TableInfo.Column("last_favorite_refreshed_at",
            "INTEGER", false, 0, null, 1))
        val _foreignKeysBoards: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysBoards.add(TableInfo.ForeignKey("areas", "CASCADE", "NO ACTION", listOf("area_id"),
            listOf("area_id")))
        _foreignKeysBoards.add(TableInfo.ForeignKey("board_categories", "CASCADE", "NO ACTION",
            listOf("area_id", "category_id"), listOf("area_id", "category_id")))
        val _indicesBoards: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesBoards.add(TableInfo.Index("index_boards_category_id", false, listOf("category_id"),
            listOf("ASC")))
        _indicesBoards.add(TableInfo.Index("index_boards_area_id", false, listOf("area_id"),
            listOf("ASC")))
        _indicesBoards.add(TableInfo.Index("index_boards_area_id_category_id", false,
            listOf("area_id", "category_id"), listOf("ASC", "ASC")))
        _indicesBoards.add(TableInfo.Index("index_boards_category_id_sort_order", false,
            listOf("category_id", "sort_order"), listOf("ASC", "ASC")))
        _indicesBoards.add(TableInfo.Index("index_boards_is_favorite", false, listOf("is_favorite"),
            listOf("ASC")))
        val _infoBoards: TableInfo = TableInfo("boards", _columnsBoards, _foreignKeysBoards,
            _indicesBoards)
        val _existingBoards: TableInfo = read(connection, "boards")
        if (!_infoBoards.equals(_existingBoards)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |boards(jp.zalvavo.core.database.BoardEntity).
              | Expected:
              |""".trimMargin() + _infoBoards + """
              |
              | Found:
              |""".trimMargin() + _existingBoards)
        }
        val _columnsBoardPlacements: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBoardPlacements.put("area_id", TableInfo.Column("area_id", "TEXT", true, 1, null,
            1))
        _columnsBoardPlacements.put("category_id", TableInfo.Column("category_id", "TEXT", true, 2,
            null, 1))
        _columnsBoardPlacements.put("board_id", TableInfo.Column("board_id", "TEXT", true, 3, null,
            1))
        _columnsBoardPlacements.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0,
            null, 1))
        _columnsBoardPlacements.put("last_fetched_at", TableInfo.Column("last_fetched_at",
            "INTEGER", false, 0, null, 1))
        val _foreignKeysBoardPlacements: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysBoardPlacements.add(TableInfo.ForeignKey("board_categories", "CASCADE",
            "NO ACTION", listOf("area_id", "category_id"), listOf("area_id", "category_id")))
        _foreignKeysBoardPlacements.add(TableInfo.ForeignKey("boards", "CASCADE", "NO ACTION",
            listOf("board_id"), listOf("board_id")))
        val _indicesBoardPlacements: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesBoardPlacements.add(TableInfo.Index("index_board_placements_board_id", false,
            listOf("board_id"), listOf("ASC")))
        _indicesBoardPlacements.add(TableInfo.Index("index_board_placements_area_id_category_id",
            false, listOf("area_id", "category_id"), listOf("ASC", "ASC")))
        _indicesBoardPlacements.add(TableInfo.Index("index_board_placements_area_id_last_fetched_at",
            false, listOf("area_id", "last_fetched_at"), listOf("ASC", "ASC")))
        val _infoBoardPlacements: TableInfo = TableInfo("board_placements",
            _columnsBoardPlacements, _foreignKeysBoardPlacements, _indicesBoardPlacements)
        val _existingBoardPlacements: TableInfo = read(connection, "board_placements")
        if (!_infoBoardPlacements.equals(_existingBoardPlacements)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |board_placements(jp.zalvavo.core.database.BoardPlacementEntity).
              | Expected:
              |""".trimMargin() + _infoBoardPlacements + """
              |
              | Found:
              |""".trimMargin() + _existingBoardPlacements)
        }
        val _columnsThreads: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsThreads.put("thread_id", TableInfo.Column("thread_id", "TEXT", true, 1, null, 1))
        _columnsThreads.put("board_id", TableInfo.Column("board_id", "TEXT", true, 0, null, 1))
        _columnsThreads.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsThreads.put("source_url", TableInfo.Column("source_url", "TEXT", true, 0, null, 1))
        _columnsThreads.put("thread_list_page", TableInfo.Column("thread_list_page", "INTEGER", false,
            0, null, 1))
        _columnsThreads.put("thread_list_order", TableInfo.Column("thread_list_order", "INTEGER",
            false, 0, null, 1))
        _columnsThreads.put("created_at_raw", TableInfo.Column("created_at_raw", "TEXT", false, 0,
            null, 1))
        _columnsThreads.put("last_updated_at_raw", TableInfo.Column("last_updated_at_raw", "TEXT",
            false, 0, null, 1))
        _columnsThreads.put("last_response_no", TableInfo.Column("last_response_no", "INTEGER",
            false, 0, null, 1))
        _columnsThreads.put("total_responses", TableInfo.Column("total_responses", "INTEGER", false,
            0, null, 1))
        _columnsThreads.put("view_count", TableInfo.Column("view_count", "INTEGER", false, 0, null,
            1))
        _columnsThreads.put("last_fetched_at", TableInfo.Column("last_fetched_at", "INTEGER", false,
            0, null, 1))
        _columnsThreads.put("last_updated_at", TableInfo.Column("last_updated_at", "INTEGER", false,
            0, null, 1))
        _columnsThreads.put("previous_thread_id", TableInfo.Column("previous_thread_id", "TEXT",
            false, 0, null, 1))
        _columnsThreads.put("previous_thread_title", TableInfo.Column("previous_thread_title",
            "TEXT", false, 0, null, 1))
        _columnsThreads.put("previous_thread_url", TableInfo.Column("previous_thread_url", "TEXT",
            false, 0, null, 1))
        _columnsThreads.put("next_thread_id", TableInfo.Column("next_thread_id", "TEXT", false, 0,
            null, 1))
        _columnsThreads.put("next_thread_title", TableInfo.Column("next_thread_title", "TEXT",
            false, 0, null, 1))
        _columnsThreads.put("next_thread_url", TableInfo.Column("next_thread_url", "TEXT", false, 0,
            null, 1))
        _columnsThreads.put("series_key", TableInfo.Column("series_key", "TEXT", false, 0, null, 1))
        _columnsThreads.put("is_favorite", TableInfo.Column("is_favorite", "INTEGER", true, 0, null,
            1))
        _columnsThreads.put("favorite_added_at", TableInfo.Column("favorite_added_at", "INTEGER",
            false, 0, null, 1))
        _columnsThreads.put("storage_tier", TableInfo.Column("storage_tier", "TEXT", true, 0, null,
            1))
        _columnsThreads.put("ng_evaluated_version", TableInfo.Column("ng_evaluated_version",
            "INTEGER", true, 0, null, 1))
        val _foreignKeysThreads: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysThreads.add(TableInfo.ForeignKey("boards", "CASCADE", "NO ACTION",
            listOf("board_id"), listOf("board_id")))
        val _indicesThreads: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesThreads.add(TableInfo.Index("index_threads_board_id", false, listOf("board_id"),
            listOf("ASC")))
        _indicesThreads.add(TableInfo.Index("index_threads_storage_tier", false,
            listOf("storage_tier"), listOf("ASC")))
        _indicesThreads.add(TableInfo.Index("index_threads_is_favorite", false, listOf("is_favorite"),
            listOf("ASC")))
        _indicesThreads.add(TableInfo.Index("index_threads_board_id_last_updated_at", false,
            listOf("board_id", "last_updated_at"), listOf("ASC", "ASC")))
        _indicesThreads.add(TableInfo.Index("index_threads_ng_evaluated_version", false,
            listOf("ng_evaluated_version"), listOf("ASC")))
        val _infoThreads: TableInfo = TableInfo("threads", _columnsThreads, _foreignKeysThreads,
            _indicesThreads)
        val _existingThreads: TableInfo = read(connection, "threads")
        if (!_infoThreads.equals(_existingThreads)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |threads(jp.zalvavo.core.database.ThreadEntity).
              | Expected:
              |""".trimMargin() + _infoThreads + """
              |
              | Found:
              |""".trimMargin() + _existingThreads)
        }
        val _columnsResponses: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsResponses.put("thread_id", TableInfo.Column("thread_id", "TEXT", true, 1, null, 1))
        _columnsResponses.put("response_no", TableInfo.Column("response_no", "INTEGER", true, 2,
            null, 1))
        _columnsResponses.put("author", TableInfo.Column("author", "TEXT", false, 0, null, 1))
        _columnsResponses.put("posted_at_raw", TableInfo.Column("posted_at_raw", "TEXT", false, 0,
            null, 1))
        _columnsResponses.put("body_raw", TableInfo.Column("body_raw", "TEXT", true, 0, null, 1))
        _columnsResponses.put("body_normalized", TableInfo.Column("body_normalized", "TEXT", true, 0,
            null, 1))
        _columnsResponses.put("is_deleted", TableInfo.Column("is_deleted", "INTEGER", true, 0, null,
            1))
        _columnsResponses.put("source_page", TableInfo.Column("source_page", "INTEGER", false, 0,
            null, 1))
        _columnsResponses.put("hidden_by_ng", TableInfo.Column("hidden_by_ng", "INTEGER", true, 0,
            null, 1))
        val _foreignKeysResponses: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysResponses.add(TableInfo.ForeignKey("threads", "CASCADE", "NO ACTION",
            listOf("thread_id"), listOf("thread_id")))
        val _indicesResponses: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesResponses.add(TableInfo.Index("index_responses_thread_id_response_no", false,
            listOf("thread_id", "response_no"), listOf("ASC", "ASC")))
        val _infoResponses: TableInfo = TableInfo("responses", _columnsResponses,
            _foreignKeysResponses, _indicesResponses)
        val _existingResponses: TableInfo = read(connection, "responses")
        if (!_infoResponses.equals(_existingResponses)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |responses(jp.zalvavo.core.database.ResponseEntity).
              | Expected:
              |""".trimMargin() + _infoResponses + """
              |
              | Found:
              |""".trimMargin() + _existingResponses)
        }
        val _columnsResponseAnchors: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsResponseAnchors.put("thread_id", TableInfo.Column("thread_id", "TEXT", true, 1,
            null, 1))
        _columnsResponseAnchors.put("source_response_no", TableInfo.Column("source_response_no",
            "INTEGER", true, 2, null, 1))
        _columnsResponseAnchors.put("target_response_no", TableInfo.Column("target_response_no",
            "INTEGER", true, 3, null, 1))
        _columnsResponseAnchors.put("anchor_text", TableInfo.Column("anchor_text", "TEXT", true, 0,
            null, 1))
        val _foreignKeysResponseAnchors: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysResponseAnchors.add(TableInfo.ForeignKey("threads", "CASCADE", "NO ACTION",
            listOf("thread_id"), listOf("thread_id")))
        val _indicesResponseAnchors: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesResponseAnchors.add(TableInfo.Index("index_response_anchors_thread_id_source_response_no",
            false, listOf("thread_id", "source_response_no"), listOf("ASC", "ASC")))
        _indicesResponseAnchors.add(TableInfo.Index("index_response_anchors_thread_id_target_response_no",
            false, listOf("thread_id", "target_response_no"), listOf("ASC", "ASC")))
        val _infoResponseAnchors: TableInfo = TableInfo("response_anchors", _columnsResponseAnchors,
            _foreignKeysResponseAnchors, _indicesResponseAnchors)
        val _existingResponseAnchors: TableInfo = read(connection, "response_anchors")
        if (!_infoResponseAnchors.equals(_existingResponseAnchors)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |response_anchors(jp.zalvavo.core.database.ResponseAnchorEntity).
              | Expected:
              |""".trimMargin() + _infoResponseAnchors + """
              |
              | Found:
              |""".trimMargin() + _existingResponseAnchors)
        }
        val _columnsFavoriteThreadStates: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFavoriteThreadStates.put("thread_id", TableInfo.Column("thread_id", "TEXT", true, 1,
            null, 1))
        _columnsFavoriteThreadStates.put("last_read_response_no",
            TableInfo.Column("last_read_response_no", "INTEGER", true, 0, null, 1))
        _columnsFavoriteThreadStates.put("last_known_response_no",
            TableInfo.Column("last_known_response_no", "INTEGER", true, 0, null, 1))
        _columnsFavoriteThreadStates.put("has_unread", TableInfo.Column("has_unread", "INTEGER", true,
            0, null, 1))
        _columnsFavoriteThreadStates.put("unread_count", TableInfo.Column("unread_count", "INTEGER",
            true, 0, null, 1))
        _columnsFavoriteThreadStates.put("updated_at", TableInfo.Column("updated_at", "INTEGER",
            false, 0, null, 1))
        val _foreignKeysFavoriteThreadStates: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFavoriteThreadStates: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFavoriteThreadStates.add(TableInfo.Index("index_favorite_thread_states_has_unread",
            false, listOf("has_unread"), listOf("ASC")))
        val _infoFavoriteThreadStates: TableInfo = TableInfo("favorite_thread_states",
            _columnsFavoriteThreadStates, _foreignKeysFavoriteThreadStates,
            _indicesFavoriteThreadStates)
        val _existingFavoriteThreadStates: TableInfo = read(connection, "favorite_thread_states")
        if (!_infoFavoriteThreadStates.equals(_existingFavoriteThreadStates)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |favorite_thread_states(jp.zalvavo.core.database.FavoriteThreadStateEntity).
              | Expected:
              |""".trimMargin() + _infoFavoriteThreadStates + """
              |
              | Found:
              |""".trimMargin() + _existingFavoriteThreadStates)
        }
        val _columnsThreadHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsThreadHistory.put("thread_id", TableInfo.Column("thread_id", "TEXT", true, 1, null,
            1))
        _columnsThreadHistory.put("last_opened_at", TableInfo.Column("last_opened_at", "INTEGER",
            true, 0, null, 1))
        val _foreignKeysThreadHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysThreadHistory.add(TableInfo.ForeignKey("threads", "CASCADE", "NO ACTION",
            listOf("thread_id"), listOf("thread_id")))
        val _indicesThreadHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesThreadHistory.add(TableInfo.Index("index_thread_history_last_opened_at", false,
            listOf("last_opened_at"), listOf("ASC")))
        val _infoThreadHistory: TableInfo = TableInfo("thread_history", _columnsThreadHistory,
            _foreignKeysThreadHistory, _indicesThreadHistory)
        val _existingThreadHistory: TableInfo = read(connection, "thread_history")
        if (!_infoThreadHistory.equals(_existingThreadHistory)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |thread_history(jp.zalvavo.core.database.ThreadHistoryEntity).
              | Expected:
              |""".trimMargin() + _infoThreadHistory + """
              |
              | Found:
              |""".trimMargin() + _existingThreadHistory)
        }
        val _columnsNgSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNgSettings.put("setting_id", TableInfo.Column("setting_id", "INTEGER", true, 1, null,
            1))
        _columnsNgSettings.put("current_ng_version", TableInfo.Column("current_ng_version",
            "INTEGER", true, 0, null, 1))
        _columnsNgSettings.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null,
            1))
        val _foreignKeysNgSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNgSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoNgSettings: TableInfo = TableInfo("ng_settings", _columnsNgSettings,
            _foreignKeysNgSettings, _indicesNgSettings)
        val _existingNgSettings: TableInfo = read(connection, "ng_settings")
        if (!_infoNgSettings.equals(_existingNgSettings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |ng_settings(jp.zalvavo.core.database.NgSettingsEntity).
              | Expected:
              |""".trimMargin() + _infoNgSettings + """
              |
              | Found:
              |""".trimMargin() + _existingNgSettings)
        }
        val _columnsNgKeywords: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNgKeywords.put("keyword_id", TableInfo.Column("keyword_id", "INTEGER", true, 1, null,
            1))
        _columnsNgKeywords.put("keyword", TableInfo.Column("keyword", "TEXT", true, 0, null, 1))
        _columnsNgKeywords.put("enabled", TableInfo.Column("enabled", "INTEGER", true, 0, null, 1))
        _columnsNgKeywords.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, 1))
        _columnsNgKeywords.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null,
            1))
        _columnsNgKeywords.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null,
            1))
        val _foreignKeysNgKeywords: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNgKeywords: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesNgKeywords.add(TableInfo.Index("index_ng_keywords_keyword", false, listOf("keyword"),
            listOf("ASC")))
        _indicesNgKeywords.add(TableInfo.Index("index_ng_keywords_enabled_deleted", false,
            listOf("enabled", "deleted"), listOf("ASC", "ASC")))
        val _infoNgKeywords: TableInfo = TableInfo("ng_keywords", _columnsNgKeywords,
            _foreignKeysNgKeywords, _indicesNgKeywords)
        val _existingNgKeywords: TableInfo = read(connection, "ng_keywords")
        if (!_infoNgKeywords.equals(_existingNgKeywords)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |ng_keywords(jp.zalvavo.core.database.NgKeywordEntity).
              | Expected:
              |""".trimMargin() + _infoNgKeywords + """
              |
              | Found:
              |""".trimMargin() + _existingNgKeywords)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "areas", "board_categories",
        "boards", "board_placements", "threads", "responses", "response_anchors",
        "favorite_thread_states", "thread_history", "ng_settings", "ng_keywords")
  }

  public override fun clearAllTables() {
    super.performClear(true, "areas", "board_categories", "boards", "board_placements", "threads",
        "responses", "response_anchors", "favorite_thread_states", "thread_history", "ng_settings",
        "ng_keywords")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(CatalogDao::class, CatalogDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ThreadDao::class, ThreadDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FavoriteDao::class, FavoriteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(NgWordDao::class, NgWordDao_AppDatabase_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun catalogDao(): CatalogDao = _catalogDao.value

  public override fun threadDao(): ThreadDao = _threadDao.value

  public override fun favoriteDao(): FavoriteDao = _favoriteDao.value

  public override fun ngWordDao(): NgWordDao = _ngWordDao.value
}
