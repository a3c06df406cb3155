/*
 * Describes the Room database at schema version 13: areas, board sections, boards, board routes
 * and placements, threads with their routes, links, responses and anchors, then history,
 * favorites, reading positions, a migration record and the ng_settings and ng_keywords tables. The
 * open delegate creates all twenty tables with their indexes and foreign keys, and it turns on
 * foreign-key enforcement whenever a connection opens. When validating, it compares each table's
 * live shape with the expected one and stops at the first mismatch. Composite foreign keys tie
 * each route, placement, history row and favorite to a parent that shares the same area, board or
 * thread. Three DAOs are built lazily from this database, and the invalidation tracker and
 * clearAllTables cover the same twenty tables.
 */
package jp.zalvavo.core.database.v2

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Concrete database that supplies Room with schema creation, validation, invalidation tracking and
 * DAO instances for V2BootstrapDatabase13. Room drives the open delegate through the database
 * lifecycle. Callers only reach the abstract DAO accessors at the bottom, which hand out one
 * shared instance per DAO type for the life of this object.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class V2BootstrapDatabase13_Impl : V2BootstrapDatabase13() {
  /**
   * Built on first access and then reused. Kotlin's default lazy mode is synchronized, so
   * concurrent first calls still end up with a single instance. The DAO receives this database, so
   * it must not be touched before Room has finished initializing the database object.
   */
  private val _v2ImportDao: Lazy<V2ImportDao> = lazy {
    V2ImportDao_V2BootstrapDatabase13_Impl(this)
  }

  /**
   * Same lazy, single-instance pattern as the import DAO; nothing is constructed until
   * migrationDao() is first called.
   */
  private val _v2MigrationDao: Lazy<V2MigrationDao> = lazy {
    V2MigrationDao_V2BootstrapDatabase13_Impl(this)
  }

  /**
   * Same lazy, single-instance pattern; created when favoriteGroupDao() is first called.
   */
  private val _v2FavoriteGroupDao: Lazy<V2FavoriteGroupDao> = lazy {
    V2FavoriteGroupDao_V2BootstrapDatabase13_Impl(this)
  }

  /**
   * Room calls this once while setting up the database to get the object that creates, migrates,
   * opens and validates the schema. Everything from table DDL to the schema check lives in the
   * anonymous delegate below.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version Room compares against the file's stored version to
    // decide whether migrations run. The first hash string is the same one written into
    // room_master_table at the end of createAllTables. If those two disagree, the schema text and
    // the stored identity no longer describe the same database.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(13,
        "171ad21b784dc293e91b164a2b652eb2", "539befdb89c81fe487adad088e518358") {
      // Runs on a fresh or destructively rebuilt file. Every statement uses IF NOT EXISTS, so
      // running it over tables that are already present does not fail. Each table is followed by
      // its indexes, which must exist with exactly these names, columns and uniqueness because
      // onValidateSchema checks them by value.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Areas use an AUTOINCREMENT key, so SQLite never hands out the rowid of a deleted area
        // again. Child rows in board_sections, board_routes and board_placements therefore cannot
        // silently reattach to a new area that reuses an old number. last_fetched_at is the only
        // nullable column here.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `areas` (`area_key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `source` TEXT NOT NULL, `source_acode` TEXT NOT NULL, `source_ctrid` TEXT NOT NULL, `kind` TEXT NOT NULL, `name` TEXT NOT NULL, `source_url` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, `catalog_generation` INTEGER NOT NULL, `is_available` INTEGER NOT NULL, `last_seen_at` INTEGER NOT NULL, `last_fetched_at` INTEGER)")
        // An area is identified from outside by the triple of source, source_acode and
        // source_ctrid. A second insert with the same triple fails on this unique index, so
        // upserts must resolve the existing area_key first.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_areas_source_source_acode_source_ctrid` ON `areas` (`source`, `source_acode`, `source_ctrid`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_areas_sort_order` ON `areas` (`sort_order`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_areas_is_available` ON `areas` (`is_available`)")
        // Sections belong to an area, and deleting the area cascades to its sections. With
        // enforcement on, those deletes cascade further into board_placements through the
        // composite key below.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `board_sections` (`section_key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `area_key` INTEGER NOT NULL, `source_category_id` TEXT NOT NULL, `name` TEXT NOT NULL, `source_url` TEXT, `sort_order` INTEGER NOT NULL, `catalog_generation` INTEGER NOT NULL, `last_fetched_at` INTEGER, FOREIGN KEY(`area_key`) REFERENCES `areas`(`area_key`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_board_sections_area_key` ON `board_sections` (`area_key`)")
        // Within one area and one catalog_generation, no two sections may share a sort_order. For
        // example, sections (area 2, generation 7, order 0) and (area 2, generation 8, order 0)
        // can coexist. A second (area 2, generation 7, order 0) is rejected.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_board_sections_area_key_catalog_generation_sort_order` ON `board_sections` (`area_key`, `catalog_generation`, `sort_order`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_board_sections_area_key_source_category_id` ON `board_sections` (`area_key`, `source_category_id`)")
        // section_key alone is already unique as the primary key. This unique pair index exists
        // because SQLite requires the parent columns of a composite foreign key to be a primary
        // key or carry a unique index. board_placements references (section_key, area_key), and
        // without this index every write to board_placements would fail with a foreign key
        // mismatch.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_board_sections_section_key_area_key` ON `board_sections` (`section_key`, `area_key`)")
        // Boards are keyed internally by an AUTOINCREMENT board_key. Externally they are
        // identified by source and source_board_id, which the next unique index keeps one row per
        // pair.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `boards` (`board_key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `source` TEXT NOT NULL, `source_board_id` TEXT NOT NULL, `canonical_name` TEXT NOT NULL, `last_fetched_at` INTEGER, `last_favorite_refreshed_at` INTEGER)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_boards_source_source_board_id` ON `boards` (`source`, `source_board_id`)")
        // A board route records one place an area lists a board. Deleting either the board or the
        // area removes the route by cascade, and that cascade continues to placements and thread
        // routes that depend on it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `board_routes` (`board_route_key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `board_key` INTEGER NOT NULL, `area_key` INTEGER NOT NULL, `source_category_id` TEXT NOT NULL, `source_url` TEXT NOT NULL, `is_available` INTEGER NOT NULL, `last_seen_at` INTEGER NOT NULL, `last_fetched_at` INTEGER, FOREIGN KEY(`board_key`) REFERENCES `boards`(`board_key`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`area_key`) REFERENCES `areas`(`area_key`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_board_routes_board_key` ON `board_routes` (`board_key`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_board_routes_area_key` ON `board_routes` (`area_key`)")
        // A board appears at most once per area and source_category_id. Listing the same board
        // under two categories of one area gives two routes, but repeating a category does not.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_board_routes_area_key_source_category_id_board_key` ON `board_routes` (`area_key`, `source_category_id`, `board_key`)")
        // Parent index for composite foreign keys on (board_route_key, board_key), used by
        // thread_routes, favorite_boards and favorite_thread_group_boards. SQLite needs this pair
        // to be unique before those child tables can be written.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_board_routes_board_route_key_board_key` ON `board_routes` (`board_route_key`, `board_key`)")
        // Parent index for board_placements' composite reference on (board_route_key, area_key).
        // Without it, inserts into board_placements fail with a foreign key mismatch.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_board_routes_board_route_key_area_key` ON `board_routes` (`board_route_key`, `area_key`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_board_routes_is_available` ON `board_routes` (`is_available`)")
        // A placement puts a board route into a section of the same area, with its own
        // display_name and sort_order. Both foreign keys share area_key, so the section and the
        // route must belong to one area. For example, section 5 in area 2 and route 9 in area 3
        // cannot be placed together: area_key would have to be 2 for the first reference and 3 for
        // the second.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `board_placements` (`section_key` INTEGER NOT NULL, `board_route_key` INTEGER NOT NULL, `area_key` INTEGER NOT NULL, `display_name` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, PRIMARY KEY(`section_key`, `board_route_key`), FOREIGN KEY(`section_key`, `area_key`) REFERENCES `board_sections`(`section_key`, `area_key`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`board_route_key`, `area_key`) REFERENCES `board_routes`(`board_route_key`, `area_key`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_board_placements_section_key_area_key` ON `board_placements` (`section_key`, `area_key`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_board_placements_board_route_key_area_key` ON `board_placements` (`board_route_key`, `area_key`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_board_placements_area_key` ON `board_placements` (`area_key`)")
        // Threads belong to a board and cascade away with it. The raw text timestamps sit next to
        // integer timestamps, and ng_evaluated_version and storage_tier are required on insert.
        // last_response_no, total_responses and view_count stay null until known.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `threads` (`thread_key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `board_key` INTEGER NOT NULL, `source` TEXT NOT NULL, `source_thread_id` TEXT NOT NULL, `title` TEXT NOT NULL, `created_at_raw` TEXT, `last_updated_at_raw` TEXT, `last_response_no` INTEGER, `total_responses` INTEGER, `view_count` INTEGER, `last_fetched_at` INTEGER, `last_updated_at` INTEGER, `series_key` TEXT, `storage_tier` TEXT NOT NULL, `ng_evaluated_version` INTEGER NOT NULL, FOREIGN KEY(`board_key`) REFERENCES `boards`(`board_key`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_threads_board_key` ON `threads` (`board_key`)")
        // A thread is unique by source and source_thread_id, so repeated fetches of the same
        // thread must update the existing row rather than insert a new one.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_threads_source_source_thread_id` ON `threads` (`source`, `source_thread_id`)")
        // thread_key is already unique, but this pair index lets thread_routes reference
        // (thread_key, board_key) as a composite parent key. That makes a thread route's board_key
        // agree with the thread's own board.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_threads_thread_key_board_key` ON `threads` (`thread_key`, `board_key`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_threads_board_key_last_updated_at` ON `threads` (`board_key`, `last_updated_at`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_threads_storage_tier` ON `threads` (`storage_tier`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_threads_ng_evaluated_version` ON `threads` (`ng_evaluated_version`)")
        // A thread route records where a thread was seen: through which board route, on which list
        // page and position. Both composite references share board_key, so the thread and the
        // board route must belong to the same board. A thread on board 4 cannot be routed through
        // a route of board 6.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `thread_routes` (`thread_route_key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `thread_key` INTEGER NOT NULL, `board_key` INTEGER NOT NULL, `board_route_key` INTEGER NOT NULL, `source_url` TEXT NOT NULL, `thread_list_page` INTEGER, `thread_list_order` INTEGER, `last_seen_at` INTEGER NOT NULL, FOREIGN KEY(`thread_key`, `board_key`) REFERENCES `threads`(`thread_key`, `board_key`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`board_route_key`, `board_key`) REFERENCES `board_routes`(`board_route_key`, `board_key`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_thread_routes_thread_key_board_key` ON `thread_routes` (`thread_key`, `board_key`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_thread_routes_board_route_key_board_key` ON `thread_routes` (`board_route_key`, `board_key`)")
        // One route row per thread and board route pair; seeing the same thread again through the
        // same board route must update last_seen_at and its position rather than add a row.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_thread_routes_thread_key_board_route_key` ON `thread_routes` (`thread_key`, `board_route_key`)")
        // Parent index for the composite references from thread_history and favorite_threads on
        // (thread_route_key, thread_key). It guarantees those rows point at a route of the same
        // thread.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_thread_routes_thread_route_key_thread_key` ON `thread_routes` (`thread_route_key`, `thread_key`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_thread_routes_last_seen_at` ON `thread_routes` (`last_seen_at`)")
        // Each thread has at most one link per relation_type, since the two form the primary key.
        // Deleting the source thread removes its links. Deleting the target thread only nulls
        // target_thread_key, and target_source_thread_id, title and URL stay behind so the link
        // can still be shown or resolved again.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `thread_links` (`thread_key` INTEGER NOT NULL, `relation_type` TEXT NOT NULL, `target_thread_key` INTEGER, `target_source_thread_id` TEXT NOT NULL, `target_title` TEXT, `target_source_url` TEXT, PRIMARY KEY(`thread_key`, `relation_type`), FOREIGN KEY(`thread_key`) REFERENCES `threads`(`thread_key`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`target_thread_key`) REFERENCES `threads`(`thread_key`) ON UPDATE NO ACTION ON DELETE SET NULL )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_thread_links_target_thread_key` ON `thread_links` (`target_thread_key`)")
        // Responses are keyed by thread and response_no, so storing response 12 of a thread twice
        // replaces or conflicts rather than duplicating it. body_raw and body_normalized are both
        // required. is_deleted and hidden_by_ng are non-null integer flags.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `responses` (`thread_key` INTEGER NOT NULL, `response_no` INTEGER NOT NULL, `author` TEXT, `posted_at_raw` TEXT, `body_raw` TEXT NOT NULL, `body_normalized` TEXT NOT NULL, `is_deleted` INTEGER NOT NULL, `source_page` INTEGER, `hidden_by_ng` INTEGER NOT NULL, PRIMARY KEY(`thread_key`, `response_no`), FOREIGN KEY(`thread_key`) REFERENCES `threads`(`thread_key`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_responses_thread_key_response_no` ON `responses` (`thread_key`, `response_no`)")
        // An anchor links one response to another within the same thread. Both numbers join the
        // thread in the primary key, so repeated anchors between the same pair collapse to one
        // row. There is no foreign key to responses, so anchors may name response numbers that are
        // not stored yet.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `response_anchors` (`thread_key` INTEGER NOT NULL, `source_response_no` INTEGER NOT NULL, `target_response_no` INTEGER NOT NULL, `anchor_text` TEXT NOT NULL, PRIMARY KEY(`thread_key`, `source_response_no`, `target_response_no`), FOREIGN KEY(`thread_key`) REFERENCES `threads`(`thread_key`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_response_anchors_thread_key_source_response_no` ON `response_anchors` (`thread_key`, `source_response_no`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_response_anchors_thread_key_target_response_no` ON `response_anchors` (`thread_key`, `target_response_no`)")
        // At most one history row per thread. Its route must be a route of that same thread
        // through the composite key. Deleting the thread cascades, but deleting a thread route
        // that history still points at fails under enforcement (ON DELETE NO ACTION), so history
        // must be repointed or removed first.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `thread_history` (`thread_key` INTEGER NOT NULL, `thread_route_key` INTEGER NOT NULL, `last_opened_at` INTEGER NOT NULL, PRIMARY KEY(`thread_key`), FOREIGN KEY(`thread_key`) REFERENCES `threads`(`thread_key`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`thread_route_key`, `thread_key`) REFERENCES `thread_routes`(`thread_route_key`, `thread_key`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_thread_history_thread_route_key_thread_key` ON `thread_history` (`thread_route_key`, `thread_key`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_thread_history_last_opened_at` ON `thread_history` (`last_opened_at`)")
        // Favorite groups carry their own AUTOINCREMENT key and required created_at and updated_at
        // values. The unique sort_order index below orders them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `favorite_thread_groups` (`favorite_group_key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)")
        // No two groups may share a sort_order. Swapping the positions of groups 1 and 2 with two
        // plain updates collides on the first update, so reordering needs a temporary value or a
        // delete-and-reinsert inside one transaction.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_favorite_thread_groups_sort_order` ON `favorite_thread_groups` (`sort_order`)")
        // Each board sits in at most one group, since board_key is the primary key. Deleting the
        // board cascades here. Deleting a group that still has boards, or a board route still
        // named as preferred, fails under enforcement because both references use NO ACTION. The
        // preferred route must also belong to the same board through the composite reference.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `favorite_thread_group_boards` (`board_key` INTEGER NOT NULL, `favorite_group_key` INTEGER NOT NULL, `preferred_board_route_key` INTEGER NOT NULL, `assigned_at` INTEGER NOT NULL, PRIMARY KEY(`board_key`), FOREIGN KEY(`board_key`) REFERENCES `boards`(`board_key`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`favorite_group_key`) REFERENCES `favorite_thread_groups`(`favorite_group_key`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`preferred_board_route_key`, `board_key`) REFERENCES `board_routes`(`board_route_key`, `board_key`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_favorite_thread_group_boards_favorite_group_key` ON `favorite_thread_group_boards` (`favorite_group_key`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_favorite_thread_group_boards_preferred_board_route_key_board_key` ON `favorite_thread_group_boards` (`preferred_board_route_key`, `board_key`)")
        // One favorite per board, with a preferred route that must be a route of that same board.
        // The board's deletion cascades. Removing the preferred route alone is blocked while this
        // row points at it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `favorite_boards` (`board_key` INTEGER NOT NULL, `preferred_board_route_key` INTEGER NOT NULL, `added_at` INTEGER NOT NULL, PRIMARY KEY(`board_key`), FOREIGN KEY(`board_key`) REFERENCES `boards`(`board_key`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`preferred_board_route_key`, `board_key`) REFERENCES `board_routes`(`board_route_key`, `board_key`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_favorite_boards_preferred_board_route_key_board_key` ON `favorite_boards` (`preferred_board_route_key`, `board_key`)")
        // One favorite per thread, with a preferred thread route tied to that thread by the
        // composite key. Deleting the thread cascades; deleting only the preferred route is
        // blocked by NO ACTION.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `favorite_threads` (`thread_key` INTEGER NOT NULL, `preferred_thread_route_key` INTEGER NOT NULL, `added_at` INTEGER NOT NULL, PRIMARY KEY(`thread_key`), FOREIGN KEY(`thread_key`) REFERENCES `threads`(`thread_key`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`preferred_thread_route_key`, `thread_key`) REFERENCES `thread_routes`(`thread_route_key`, `thread_key`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_favorite_threads_preferred_thread_route_key_thread_key` ON `favorite_threads` (`preferred_thread_route_key`, `thread_key`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_favorite_threads_added_at` ON `favorite_threads` (`added_at`)")
        // One row per thread holding last_acknowledged_response_no, which is required. updated_at
        // is nullable here, unlike thread_reader_positions where it is required.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `thread_response_boundaries` (`thread_key` INTEGER NOT NULL, `last_acknowledged_response_no` INTEGER NOT NULL, `updated_at` INTEGER, PRIMARY KEY(`thread_key`), FOREIGN KEY(`thread_key`) REFERENCES `threads`(`thread_key`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // One row per thread with the last viewed response number and a required updated_at;
        // removed with its thread.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `thread_reader_positions` (`thread_key` INTEGER NOT NULL, `last_viewed_response_no` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`thread_key`), FOREIGN KEY(`thread_key`) REFERENCES `threads`(`thread_key`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Keyed by singleton_id with no AUTOINCREMENT, so the caller chooses the key. Apart from
        // generation and state, the columns are nullable and can be filled in as the recorded
        // process advances.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `migration_meta` (`singleton_id` INTEGER NOT NULL, `generation` INTEGER NOT NULL, `state` TEXT NOT NULL, `source_schema_version` INTEGER, `migrated_by_version_code` INTEGER, `started_at` INTEGER, `completed_at` INTEGER, `source_logical_digest` TEXT, `target_logical_digest` TEXT, `legacy_deleted_at` INTEGER, PRIMARY KEY(`singleton_id`))")
        // Keyed by a caller-chosen setting_id, holding current_ng_version and updated_at, both
        // required.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ng_settings` (`setting_id` INTEGER NOT NULL, `current_ng_version` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`setting_id`))")
        // Keywords are soft-deletable through the deleted column. The composite index on enabled
        // and deleted serves lookups filtered on both flags, and keyword has its own non-unique
        // index, so duplicate keywords are allowed.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ng_keywords` (`keyword_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `keyword` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ng_keywords_keyword` ON `ng_keywords` (`keyword`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ng_keywords_enabled_deleted` ON `ng_keywords` (`enabled`, `deleted`)")
        // Room's bookkeeping table, created here alongside the schema so the identity hash can be
        // stored in the same pass.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed primary key keeps exactly one row, so rerunning creation
        // overwrites the stored hash instead of adding another. Room reads this value back on open
        // and compares it with the delegate's hash.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '171ad21b784dc293e91b164a2b652eb2')")
      }

      // Drops all twenty schema tables but not room_master_table. SQLite removes a table's indexes
      // together with the table, so no separate DROP INDEX is needed. After a destructive rebuild,
      // createAllTables runs again and recreates everything.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `areas`")
        connection.execSQL("DROP TABLE IF EXISTS `board_sections`")
        connection.execSQL("DROP TABLE IF EXISTS `boards`")
        connection.execSQL("DROP TABLE IF EXISTS `board_routes`")
        connection.execSQL("DROP TABLE IF EXISTS `board_placements`")
        connection.execSQL("DROP TABLE IF EXISTS `threads`")
        connection.execSQL("DROP TABLE IF EXISTS `thread_routes`")
        connection.execSQL("DROP TABLE IF EXISTS `thread_links`")
        connection.execSQL("DROP TABLE IF EXISTS `responses`")
        connection.execSQL("DROP TABLE IF EXISTS `response_anchors`")
        connection.execSQL("DROP TABLE IF EXISTS `thread_history`")
        connection.execSQL("DROP TABLE IF EXISTS `favorite_thread_groups`")
        connection.execSQL("DROP TABLE IF EXISTS `favorite_thread_group_boards`")
        connection.execSQL("DROP TABLE IF EXISTS `favorite_boards`")
        connection.execSQL("DROP TABLE IF EXISTS `favorite_threads`")
        connection.execSQL("DROP TABLE IF EXISTS `thread_response_boundaries`")
        connection.execSQL("DROP TABLE IF EXISTS `thread_reader_positions`")
        connection.execSQL("DROP TABLE IF EXISTS `migration_meta`")
        connection.execSQL("DROP TABLE IF EXISTS `ng_settings`")
        connection.execSQL("DROP TABLE IF EXISTS `ng_keywords`")
      }

      // Runs on every open. Enforcement has to be switched on here because SQLite leaves foreign
      // keys off per connection by default. Without it, the CASCADE, SET NULL and NO ACTION rules
      // in the DDL would not apply.
      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      // Before migrations run, Room's FTS content-sync triggers are dropped so migration steps can
      // alter tables without those triggers firing.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      // Nothing extra happens after creation; the tables, indexes and identity row from
      // createAllTables are the whole initial state.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // No post-migration work; once migrations finish, Room moves on to validation and opening.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo for each table in the same order as createAllTables and
      // reads the live one from the connection. It returns a failure for the first table that
      // differs, so a mismatch in areas hides any later mismatch in ng_keywords. Only when all
      // twenty tables match does it return success.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        // Each Column gives name, declared type, not-null flag, primary key position and default
        // value. A position of 1 marks the sole or first primary key column and 0 marks a non-key
        // column. No column here declares a default, so every default is null.
        val _columnsAreas: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsAreas.put("area_key", TableInfo.Column("area_key", "INTEGER", true, 1, null, 1))
        _columnsAreas.put("source", TableInfo.Column("source", "TEXT", true, 0, null, 1))
        _columnsAreas.put("source_acode", TableInfo.Column("source_acode", "TEXT", true, 0, null, 1))
        _columnsAreas.put("source_ctrid", TableInfo.Column("source_ctrid", "TEXT", true, 0, null, 1))
        _columnsAreas.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, 1))
        _columnsAreas.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsAreas.put("source_url", TableInfo.Column("source_url", "TEXT", true, 0, null, 1))
        _columnsAreas.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0, null, 1))
        _columnsAreas.put("catalog_generation", TableInfo.Column("catalog_generation", "INTEGER", true, 0, null, 1))
        _columnsAreas.put("is_available", TableInfo.Column("is_available", "INTEGER", true, 0, null, 1))
        _columnsAreas.put("last_seen_at", TableInfo.Column("last_seen_at", "INTEGER", true, 0, null, 1))
        _columnsAreas.put("last_fetched_at", TableInfo.Column("last_fetched_at", "INTEGER", false, 0, null, 1))
        // areas has no foreign keys, so the expected set stays empty. A live table that had gained
        // a foreign key would then fail the comparison.
        val _foreignKeysAreas: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesAreas: MutableSet<TableInfo.Index> = LinkedHashSet()
        // Each Index gives name, uniqueness, columns and sort orders. The names must match the
        // CREATE INDEX statements exactly, since a renamed index would otherwise look like a
        // missing one.
        _indicesAreas.add(TableInfo.Index("index_areas_source_source_acode_source_ctrid", true,
            listOf("source", "source_acode", "source_ctrid"), listOf("ASC", "ASC", "ASC")))
        _indicesAreas.add(TableInfo.Index("index_areas_sort_order", false, listOf("sort_order"),
            listOf("ASC")))
        _indicesAreas.add(TableInfo.Index("index_areas_is_available", false, listOf("is_available"),
            listOf("ASC")))
        val _infoAreas: TableInfo = TableInfo("areas", _columnsAreas, _foreignKeysAreas,
            _indicesAreas)
        // Reads the actual columns, foreign keys and indexes of the live areas table from the
        // connection for comparison.
        val _existingAreas: TableInfo = read(connection, "areas")
        // On mismatch the message names the table and entity class, then prints the expected and
        // found descriptions, so a maintainer can diff them line by line.
        if (!_infoAreas.equals(_existingAreas)) {
          return RoomOpenDelegate.ValidationResult(false,
              "areas(jp.zalvavo.core.database.v2.V2AreaEntity).\n" +
                  " Expected:\n" + _infoAreas + "\n" +
                  " Found:\n" + _existingAreas)
        }
        val _columnsBoardSections: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // section_key has primary key position 1, matching its INTEGER PRIMARY KEY AUTOINCREMENT
        // declaration.
        _columnsBoardSections.put("section_key", TableInfo.Column("section_key", "INTEGER", true, 1,
            null, 1))
        _columnsBoardSections.put("area_key", TableInfo.Column("area_key", "INTEGER", true, 0,
            null, 1))
        _columnsBoardSections.put("source_category_id", TableInfo.Column("source_category_id",
            "TEXT", true, 0, null, 1))
        _columnsBoardSections.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsBoardSections.put("source_url", TableInfo.Column("source_url", "TEXT", false, 0,
            null, 1))
        _columnsBoardSections.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0,
            null, 1))
        _columnsBoardSections.put("catalog_generation", TableInfo.Column("catalog_generation",
            "INTEGER", true, 0, null, 1))
        _columnsBoardSections.put("last_fetched_at", TableInfo.Column("last_fetched_at", "INTEGER",
            false, 0, null, 1))
        val _foreignKeysBoardSections: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        // ForeignKey arguments are the parent table, the ON DELETE action, the ON UPDATE action,
        // the child columns and the parent columns. So this entry reads area_key → areas.area_key,
        // cascading on delete and taking no action on update, as in the DDL.
        _foreignKeysBoardSections.add(TableInfo.ForeignKey("areas", "CASCADE", "NO ACTION",
            listOf("area_key"), listOf("area_key")))
        val _indicesBoardSections: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesBoardSections.add(TableInfo.Index("index_board_sections_area_key", false,
            listOf("area_key"), listOf("ASC")))
        // The unique flag here must stay true, matching the CREATE UNIQUE INDEX for area,
        // generation and sort order; a non-unique live index would fail validation.
        _indicesBoardSections.add(TableInfo.Index("index_board_sections_area_key_catalog_generation_sort_order",
            true, listOf("area_key", "catalog_generation", "sort_order"), listOf("ASC", "ASC",
            "ASC")))
        _indicesBoardSections.add(TableInfo.Index("index_board_sections_area_key_source_category_id",
            false, listOf("area_key", "source_category_id"), listOf("ASC", "ASC")))
        _indicesBoardSections.add(TableInfo.Index("index_board_sections_section_key_area_key", true,
            listOf("section_key", "area_key"), listOf("ASC", "ASC")))
        val _infoBoardSections: TableInfo = TableInfo("board_sections", _columnsBoardSections,
            _foreignKeysBoardSections, _indicesBoardSections)
        val _existingBoardSections: TableInfo = read(connection, "board_sections")
        if (!_infoBoardSections.equals(_existingBoardSections)) {
          return RoomOpenDelegate.ValidationResult(false,
              "board_sections(jp.zalvavo.core.database.v2.V2BoardSectionEntity).\n" +
                  " Expected:\n" + _infoBoardSections + "\n" +
                  " Found:\n" + _existingBoardSections)
        }
        val _columnsBoards: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsBoards.put("board_key", TableInfo.Column("board_key", "INTEGER", true, 1, null, 1))
        _columnsBoards.put("source", TableInfo.Column("source", "TEXT", true, 0, null, 1))
        _columnsBoards.put("source_board_id", TableInfo.Column("source_board_id", "TEXT", true, 0,
            null, 1))
        _columnsBoards.put("canonical_name", TableInfo.Column("canonical_name", "TEXT", true, 0,
            null, 1))
        _columnsBoards.put("last_fetched_at", TableInfo.Column("last_fetched_at", "INTEGER", false,
            0, null, 1))
        _columnsBoards.put("last_favorite_refreshed_at", TableInfo.Column("last_favorite_refreshed_at",
            "INTEGER", false, 0, null, 1))
        val _foreignKeysBoards: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesBoards: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesBoards.add(TableInfo.Index("index_boards_source_source_board_id", true,
            listOf("source", "source_board_id"), listOf("ASC", "ASC")))
        val _infoBoards: TableInfo = TableInfo("boards", _columnsBoards, _foreignKeysBoards,
            _indicesBoards)
        val _existingBoards: TableInfo = read(connection, "boards")
        if (!_infoBoards.equals(_existingBoards)) {
          return RoomOpenDelegate.ValidationResult(false,
              "boards(jp.zalvavo.core.database.v2.V2BoardEntity).\n" +
                  " Expected:\n" + _infoBoards + "\n" +
                  " Found:\n" + _existingBoards)
        }
        val _columnsBoardRoutes: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsBoardRoutes.put("board_route_key", TableInfo.Column("board_route_key", "INTEGER",
            true, 1, null, 1))
        _columnsBoardRoutes.put("board_key", TableInfo.Column("board_key", "INTEGER", true, 0,
            null, 1))
        _columnsBoardRoutes.put("area_key", TableInfo.Column("area_key", "INTEGER", true, 0, null,
            1))
        _columnsBoardRoutes.put("source_category_id", TableInfo.Column("source_category_id",
            "TEXT", true, 0, null, 1))
        _columnsBoardRoutes.put("source_url", TableInfo.Column("source_url", "TEXT", true, 0, null,
            1))
        _columnsBoardRoutes.put("is_available", TableInfo.Column("is_available", "INTEGER", true, 0,
            null, 1))
        _columnsBoardRoutes.put("last_seen_at", TableInfo.Column("last_seen_at", "INTEGER", true, 0,
            null, 1))
        _columnsBoardRoutes.put("last_fetched_at", TableInfo.Column("last_fetched_at", "INTEGER",
            false, 0, null, 1))
        val _foreignKeysBoardRoutes: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        // board_routes expects two separate single-column foreign keys, one to boards and one to
        // areas, both cascading on delete.
        _foreignKeysBoardRoutes.add(TableInfo.ForeignKey("boards", "CASCADE", "NO ACTION",
            listOf("board_key"), listOf("board_key")))
        _foreignKeysBoardRoutes.add(TableInfo.ForeignKey("areas", "CASCADE", "NO ACTION",
            listOf("area_key"), listOf("area_key")))
        val _indicesBoardRoutes: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesBoardRoutes.add(TableInfo.Index("index_board_routes_board_key", false,
            listOf("board_key"), listOf("ASC")))
        _indicesBoardRoutes.add(TableInfo.Index("index_board_routes_area_key", false,
            listOf("area_key"), listOf("ASC")))
        // Three columns with uniqueness true: an existing file whose index has a different column
        // order would not match, because the column lists are compared in order.
        _indicesBoardRoutes.add(TableInfo.Index("index_board_routes_area_key_source_category_id_board_key",
            true, listOf("area_key", "source_category_id", "board_key"), listOf("ASC", "ASC",
            "ASC")))
        _indicesBoardRoutes.add(TableInfo.Index("index_board_routes_board_route_key_board_key", true,
            listOf("board_route_key", "board_key"), listOf("ASC", "ASC")))
        _indicesBoardRoutes.add(TableInfo.Index("index_board_routes_board_route_key_area_key", true,
            listOf("board_route_key", "area_key"), listOf("ASC", "ASC")))
        _indicesBoardRoutes.add(TableInfo.Index("index_board_routes_is_available", false,
            listOf("is_available"), listOf("ASC")))
        val _infoBoardRoutes: TableInfo = TableInfo("board_routes", _columnsBoardRoutes,
            _foreignKeysBoardRoutes, _indicesBoardRoutes)
        val _existingBoardRoutes: TableInfo = read(connection, "board_routes")
        if (!_infoBoardRoutes.equals(_existingBoardRoutes)) {
          return RoomOpenDelegate.ValidationResult(false,
              "board_routes(jp.zalvavo.core.database.v2.V2BoardRouteEntity).\n" +
                  " Expected:\n" + _infoBoardRoutes + "\n" +
                  " Found:\n" + _existingBoardRoutes)
        }
        val _columnsBoardPlacements: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // Composite primary key positions follow the PRIMARY KEY clause: section_key is 1 and
        // board_route_key is 2. Swapping them in the DDL would change the positions and fail this
        // check even with identical columns.
        _columnsBoardPlacements.put("section_key", TableInfo.Column("section_key", "INTEGER", true,
            1, null, 1))
        _columnsBoardPlacements.put("board_route_key", TableInfo.Column("board_route_key",
            "INTEGER", true, 2, null, 1))
        _columnsBoardPlacements.put("area_key", TableInfo.Column("area_key", "INTEGER", true, 0,
            null, 1))
        _columnsBoardPlacements.put("display_name", TableInfo.Column("display_name", "TEXT", true,
            0, null, 1))
        _columnsBoardPlacements.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0,
            null, 1))
        val _foreignKeysBoardPlacements: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        // Both placement foreign keys list area_key second, matching the unique parent indexes
        // (section_key, area_key) and (board_route_key, area_key) created for board_sections and
        // board_routes.
        _foreignKeysBoardPlacements.add(TableInfo.ForeignKey("board_sections", "CASCADE", "NO ACTION",
            listOf("section_key", "area_key"), listOf("section_key", "area_key")))
        _foreignKeysBoardPlacements.add(TableInfo.ForeignKey("board_routes", "CASCADE", "NO ACTION",
            listOf("board_route_key", "area_key"), listOf("board_route_key", "area_key")))
        val _indicesBoardPlacements: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesBoardPlacements.add(TableInfo.Index("index_board_placements_section_key_area_key",
            false, listOf("section_key", "area_key"), listOf("ASC", "ASC")))
        _indicesBoardPlacements.add(TableInfo.Index("index_board_placements_board_route_key_area_key",
            false, listOf("board_route_key", "area_key"), listOf("ASC", "ASC")))
        _indicesBoardPlacements.add(TableInfo.Index("index_board_placements_area_key", false,
            listOf("area_key"), listOf("ASC")))
        val _infoBoardPlacements: TableInfo = TableInfo("board_placements",
            _columnsBoardPlacements, _foreignKeysBoardPlacements, _indicesBoardPlacements)
        val _existingBoardPlacements: TableInfo = read(connection, "board_placements")
        if (!_infoBoardPlacements.equals(_existingBoardPlacements)) {
          return RoomOpenDelegate.ValidationResult(false,
              "board_placements(jp.zalvavo.core.database.v2.V2BoardPlacementEntity).\n" +
                  " Expected:\n" + _infoBoardPlacements + "\n" +
                  " Found:\n" + _existingBoardPlacements)
        }
        val _columnsThreads: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // threads has a single-column primary key, so thread_key alone carries position 1 and
        // every other column has 0.
        _columnsThreads.put("thread_key", TableInfo.Column("thread_key", "INTEGER", true, 1, null,
            1))
        _columnsThreads.put("board_key", TableInfo.Column("board_key", "INTEGER", true, 0, null, 1))
        _columnsThreads.put("source", TableInfo.Column("source", "TEXT", true, 0, null, 1))
        _columnsThreads.put("source_thread_id", TableInfo.Column("source_thread_id", "TEXT", true, 0,
            null, 1))
        _columnsThreads.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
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
        _columnsThreads.put("series_key", TableInfo.Column("series_key", "TEXT", false, 0, null, 1))
        _columnsThreads.put("storage_tier", TableInfo.Column("storage_tier", "TEXT", true, 0, null,
            1))
        _columnsThreads.put("ng_evaluated_version", TableInfo.Column("ng_evaluated_version",
            "INTEGER", true, 0, null, 1))
        val _foreignKeysThreads: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        _foreignKeysThreads.add(TableInfo.ForeignKey("boards", "CASCADE", "NO ACTION",
            listOf("board_key"), listOf("board_key")))
        val _indicesThreads: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesThreads.add(TableInfo.Index("index_threads_board_key", false, listOf("board_key"),
            listOf("ASC")))
        _indicesThreads.add(TableInfo.Index("index_threads_source_source_thread_id", true,
            listOf("source", "source_thread_id"), listOf("ASC", "ASC")))
        _indicesThreads.add(TableInfo.Index("index_threads_thread_key_board_key", true,
            listOf("thread_key", "board_key"), listOf("ASC", "ASC")))
        _indicesThreads.add(TableInfo.Index("index_threads_board_key_last_updated_at", false,
            listOf("board_key", "last_updated_at"), listOf("ASC", "ASC")))
        _indicesThreads.add(TableInfo.Index("index_threads_storage_tier", false,
            listOf("storage_tier"), listOf("ASC")))
        _indicesThreads.add(TableInfo.Index("index_threads_ng_evaluated_version", false,
            listOf("ng_evaluated_version"), listOf("ASC")))
        val _infoThreads: TableInfo = TableInfo("threads", _columnsThreads, _foreignKeysThreads,
            _indicesThreads)
        val _existingThreads: TableInfo = read(connection, "threads")
        if (!_infoThreads.equals(_existingThreads)) {
          return RoomOpenDelegate.ValidationResult(false,
              "threads(jp.zalvavo.core.database.v2.V2ThreadEntity).\n" +
                  " Expected:\n" + _infoThreads + "\n" +
                  " Found:\n" + _existingThreads)
        }
        val _columnsThreadRoutes: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsThreadRoutes.put("thread_route_key", TableInfo.Column("thread_route_key", "INTEGER",
            true, 1, null, 1))
        _columnsThreadRoutes.put("thread_key", TableInfo.Column("thread_key", "INTEGER", true, 0,
            null, 1))
        _columnsThreadRoutes.put("board_key", TableInfo.Column("board_key", "INTEGER", true, 0, null,
            1))
        _columnsThreadRoutes.put("board_route_key", TableInfo.Column("board_route_key", "INTEGER",
            true, 0, null, 1))
        _columnsThreadRoutes.put("source_url", TableInfo.Column("source_url", "TEXT", true, 0, null,
            1))
        _columnsThreadRoutes.put("thread_list_page", TableInfo.Column("thread_list_page", "INTEGER",
            false, 0, null, 1))
        _columnsThreadRoutes.put("thread_list_order", TableInfo.Column("thread_list_order", "INTEGER",
            false, 0, null, 1))
        _columnsThreadRoutes.put("last_seen_at", TableInfo.Column("last_seen_at", "INTEGER", true, 0,
            null, 1))
        val _foreignKeysThreadRoutes: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        // Composite references are described with paired column lists. Position i in the child
        // list maps to position i in the parent list, so thread_key maps to thread_key and
        // board_key to board_key.
        _foreignKeysThreadRoutes.add(TableInfo.ForeignKey("threads", "CASCADE", "NO ACTION",
            listOf("thread_key", "board_key"), listOf("thread_key", "board_key")))
        _foreignKeysThreadRoutes.add(TableInfo.ForeignKey("board_routes", "CASCADE", "NO ACTION",
            listOf("board_route_key", "board_key"), listOf("board_route_key", "board_key")))
        val _indicesThreadRoutes: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesThreadRoutes.add(TableInfo.Index("index_thread_routes_thread_key_board_key", false,
            listOf("thread_key", "board_key"), listOf("ASC", "ASC")))
        _indicesThreadRoutes.add(TableInfo.Index("index_thread_routes_board_route_key_board_key",
            false, listOf("board_route_key", "board_key"), listOf("ASC", "ASC")))
        _indicesThreadRoutes.add(TableInfo.Index("index_thread_routes_thread_key_board_route_key",
            true, listOf("thread_key", "board_route_key"), listOf("ASC", "ASC")))
        _indicesThreadRoutes.add(TableInfo.Index("index_thread_routes_thread_route_key_thread_key",
            true, listOf("thread_route_key", "thread_key"), listOf("ASC", "ASC")))
        _indicesThreadRoutes.add(TableInfo.Index("index_thread_routes_last_seen_at", false,
            listOf("last_seen_at"), listOf("ASC")))
        val _infoThreadRoutes: TableInfo = TableInfo("thread_routes", _columnsThreadRoutes,
            _foreignKeysThreadRoutes, _indicesThreadRoutes)
        val _existingThreadRoutes: TableInfo = read(connection, "thread_routes")
        if (!_infoThreadRoutes.equals(_existingThreadRoutes)) {
          return RoomOpenDelegate.ValidationResult(false,
              "thread_routes(jp.zalvavo.core.database.v2.V2ThreadRouteEntity).\n" +
                  " Expected:\n" + _infoThreadRoutes + "\n" +
                  " Found:\n" + _existingThreadRoutes)
        }
        val _columnsThreadLinks: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsThreadLinks.put("thread_key", TableInfo.Column("thread_key", "INTEGER", true, 1,
            null, 1))
        // relation_type is the second primary key column, so the pair (thread_key, relation_type)
        // identifies a link.
        _columnsThreadLinks.put("relation_type", TableInfo.Column("relation_type", "TEXT", true, 2,
            null, 1))
        _columnsThreadLinks.put("target_thread_key", TableInfo.Column("target_thread_key", "INTEGER",
            false, 0, null, 1))
        _columnsThreadLinks.put("target_source_thread_id", TableInfo.Column("target_source_thread_id",
            "TEXT", true, 0, null, 1))
        _columnsThreadLinks.put("target_title", TableInfo.Column("target_title", "TEXT", false, 0,
            null, 1))
        _columnsThreadLinks.put("target_source_url", TableInfo.Column("target_source_url", "TEXT",
            false, 0, null, 1))
        val _foreignKeysThreadLinks: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        _foreignKeysThreadLinks.add(TableInfo.ForeignKey("threads", "CASCADE", "NO ACTION",
            listOf("thread_key"), listOf("thread_key")))
        // This second reference to threads uses SET NULL on delete, which is why target_thread_key
        // is declared nullable above. A NOT NULL column could not accept the null written when the
        // target thread is deleted.
        _foreignKeysThreadLinks.add(TableInfo.ForeignKey("threads", "SET NULL", "NO ACTION",
            listOf("target_thread_key"), listOf("thread_key")))
        val _indicesThreadLinks: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesThreadLinks.add(TableInfo.Index("index_thread_links_target_thread_key", false,
            listOf("target_thread_key"), listOf("ASC")))
        val _infoThreadLinks: TableInfo = TableInfo("thread_links", _columnsThreadLinks,
            _foreignKeysThreadLinks, _indicesThreadLinks)
        val _existingThreadLinks: TableInfo = read(connection, "thread_links")
        if (!_infoThreadLinks.equals(_existingThreadLinks)) {
          return RoomOpenDelegate.ValidationResult(false,
              "thread_links(jp.zalvavo.core.database.v2.V2ThreadLinkEntity).\n" +
                  " Expected:\n" + _infoThreadLinks + "\n" +
                  " Found:\n" + _existingThreadLinks)
        }
        val _columnsResponses: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsResponses.put("thread_key", TableInfo.Column("thread_key", "INTEGER", true, 1, null,
            1))
        // response_no holds position 2 after thread_key, matching PRIMARY KEY(thread_key,
        // response_no).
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
        val _foreignKeysResponses: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        _foreignKeysResponses.add(TableInfo.ForeignKey("threads", "CASCADE", "NO ACTION",
            listOf("thread_key"), listOf("thread_key")))
        val _indicesResponses: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesResponses.add(TableInfo.Index("index_responses_thread_key_response_no", false,
            listOf("thread_key", "response_no"), listOf("ASC", "ASC")))
        val _infoResponses: TableInfo = TableInfo("responses", _columnsResponses,
            _foreignKeysResponses, _indicesResponses)
        val _existingResponses: TableInfo = read(connection, "responses")
        if (!_infoResponses.equals(_existingResponses)) {
          return RoomOpenDelegate.ValidationResult(false,
              "responses(jp.zalvavo.core.database.v2.V2ResponseEntity).\n" +
                  " Expected:\n" + _infoResponses + "\n" +
                  " Found:\n" + _existingResponses)
        }
        val _columnsResponseAnchors: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsResponseAnchors.put("thread_key", TableInfo.Column("thread_key", "INTEGER", true, 1,
            null, 1))
        _columnsResponseAnchors.put("source_response_no", TableInfo.Column("source_response_no",
            "INTEGER", true, 2, null, 1))
        // Three-column primary key: thread_key 1, source_response_no 2, target_response_no 3.
        _columnsResponseAnchors.put("target_response_no", TableInfo.Column("target_response_no",
            "INTEGER", true, 3, null, 1))
        _columnsResponseAnchors.put("anchor_text", TableInfo.Column("anchor_text", "TEXT", true, 0,
            null, 1))
        val _foreignKeysResponseAnchors: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        _foreignKeysResponseAnchors.add(TableInfo.ForeignKey("threads", "CASCADE", "NO ACTION",
            listOf("thread_key"), listOf("thread_key")))
        val _indicesResponseAnchors: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesResponseAnchors.add(TableInfo.Index("index_response_anchors_thread_key_source_response_no",
            false, listOf("thread_key", "source_response_no"), listOf("ASC", "ASC")))
        _indicesResponseAnchors.add(TableInfo.Index("index_response_anchors_thread_key_target_response_no",
            false, listOf("thread_key", "target_response_no"), listOf("ASC", "ASC")))
        val _infoResponseAnchors: TableInfo = TableInfo("response_anchors", _columnsResponseAnchors,
            _foreignKeysResponseAnchors, _indicesResponseAnchors)
        val _existingResponseAnchors: TableInfo = read(connection, "response_anchors")
        if (!_infoResponseAnchors.equals(_existingResponseAnchors)) {
          return RoomOpenDelegate.ValidationResult(false,
              "response_anchors(jp.zalvavo.core.database.v2.V2ResponseAnchorEntity).\n" +
                  " Expected:\n" + _infoResponseAnchors + "\n" +
                  " Found:\n" + _existingResponseAnchors)
        }
        val _columnsThreadHistory: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsThreadHistory.put("thread_key", TableInfo.Column("thread_key", "INTEGER", true, 1,
            null, 1))
        _columnsThreadHistory.put("thread_route_key", TableInfo.Column("thread_route_key", "INTEGER",
            true, 0, null, 1))
        _columnsThreadHistory.put("last_opened_at", TableInfo.Column("last_opened_at", "INTEGER",
            true, 0, null, 1))
        val _foreignKeysThreadHistory: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        _foreignKeysThreadHistory.add(TableInfo.ForeignKey("threads", "CASCADE", "NO ACTION",
            listOf("thread_key"), listOf("thread_key")))
        // NO ACTION on both delete and update for the route reference: validation expects exactly
        // these strings, so switching the DDL to CASCADE would require changing this entry too.
        _foreignKeysThreadHistory.add(TableInfo.ForeignKey("thread_routes", "NO ACTION",
            "NO ACTION", listOf("thread_route_key", "thread_key"), listOf("thread_route_key",
            "thread_key")))
        val _indicesThreadHistory: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesThreadHistory.add(TableInfo.Index("index_thread_history_thread_route_key_thread_key",
            false, listOf("thread_route_key", "thread_key"), listOf("ASC", "ASC")))
        _indicesThreadHistory.add(TableInfo.Index("index_thread_history_last_opened_at", false,
            listOf("last_opened_at"), listOf("ASC")))
        val _infoThreadHistory: TableInfo = TableInfo("thread_history", _columnsThreadHistory,
            _foreignKeysThreadHistory, _indicesThreadHistory)
        val _existingThreadHistory: TableInfo = read(connection, "thread_history")
        if (!_infoThreadHistory.equals(_existingThreadHistory)) {
          return RoomOpenDelegate.ValidationResult(false,
              "thread_history(jp.zalvavo.core.database.v2.V2ThreadHistoryEntity).\n" +
                  " Expected:\n" + _infoThreadHistory + "\n" +
                  " Found:\n" + _existingThreadHistory)
        }
        val _columnsFavoriteThreadGroups: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsFavoriteThreadGroups.put("favorite_group_key", TableInfo.Column("favorite_group_key",
            "INTEGER", true, 1, null, 1))
        _columnsFavoriteThreadGroups.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsFavoriteThreadGroups.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true,
            0, null, 1))
        _columnsFavoriteThreadGroups.put("created_at", TableInfo.Column("created_at", "INTEGER", true,
            0, null, 1))
        _columnsFavoriteThreadGroups.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true,
            0, null, 1))
        val _foreignKeysFavoriteThreadGroups: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesFavoriteThreadGroups: MutableSet<TableInfo.Index> = LinkedHashSet()
        // The unique sort_order index on favorite_thread_groups is checked here; dropping its
        // uniqueness in a migration would fail validation.
        _indicesFavoriteThreadGroups.add(TableInfo.Index("index_favorite_thread_groups_sort_order",
            true, listOf("sort_order"), listOf("ASC")))
        val _infoFavoriteThreadGroups: TableInfo = TableInfo("favorite_thread_groups",
            _columnsFavoriteThreadGroups, _foreignKeysFavoriteThreadGroups,
            _indicesFavoriteThreadGroups)
        val _existingFavoriteThreadGroups: TableInfo = read(connection, "favorite_thread_groups")
        if (!_infoFavoriteThreadGroups.equals(_existingFavoriteThreadGroups)) {
          return RoomOpenDelegate.ValidationResult(false,
              "favorite_thread_groups(jp.zalvavo.core.database.v2.V2FavoriteThreadGroupEntity).\n" +
                  " Expected:\n" + _infoFavoriteThreadGroups + "\n" +
                  " Found:\n" + _existingFavoriteThreadGroups)
        }
        val _columnsFavoriteThreadGroupBoards: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsFavoriteThreadGroupBoards.put("board_key", TableInfo.Column("board_key", "INTEGER",
            true, 1, null, 1))
        _columnsFavoriteThreadGroupBoards.put("favorite_group_key",
            TableInfo.Column("favorite_group_key", "INTEGER", true, 0, null, 1))
        _columnsFavoriteThreadGroupBoards.put("preferred_board_route_key",
            TableInfo.Column("preferred_board_route_key", "INTEGER", true, 0, null, 1))
        _columnsFavoriteThreadGroupBoards.put("assigned_at", TableInfo.Column("assigned_at",
            "INTEGER", true, 0, null, 1))
        val _foreignKeysFavoriteThreadGroupBoards: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        _foreignKeysFavoriteThreadGroupBoards.add(TableInfo.ForeignKey("boards", "CASCADE",
            "NO ACTION", listOf("board_key"), listOf("board_key")))
        // Group membership refers to the group with NO ACTION, so validation will reject a live
        // table that cascades group deletions.
        _foreignKeysFavoriteThreadGroupBoards.add(TableInfo.ForeignKey("favorite_thread_groups",
            "NO ACTION", "NO ACTION", listOf("favorite_group_key"), listOf("favorite_group_key")))
        // The preferred route reference maps preferred_board_route_key to board_route_key and
        // board_key to board_key, so the child and parent column names differ at position 0.
        _foreignKeysFavoriteThreadGroupBoards.add(TableInfo.ForeignKey("board_routes", "NO ACTION",
            "NO ACTION", listOf("preferred_board_route_key", "board_key"), listOf("board_route_key",
            "board_key")))
        val _indicesFavoriteThreadGroupBoards: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesFavoriteThreadGroupBoards.add(TableInfo.Index("index_favorite_thread_group_boards_favorite_group_key",
            false, listOf("favorite_group_key"), listOf("ASC")))
        _indicesFavoriteThreadGroupBoards.add(TableInfo.Index("index_favorite_thread_group_boards_preferred_board_route_key_board_key",
            false, listOf("preferred_board_route_key", "board_key"), listOf("ASC", "ASC")))
        val _infoFavoriteThreadGroupBoards: TableInfo = TableInfo("favorite_thread_group_boards",
            _columnsFavoriteThreadGroupBoards, _foreignKeysFavoriteThreadGroupBoards,
            _indicesFavoriteThreadGroupBoards)
        val _existingFavoriteThreadGroupBoards: TableInfo = read(connection,
            "favorite_thread_group_boards")
        if (!_infoFavoriteThreadGroupBoards.equals(_existingFavoriteThreadGroupBoards)) {
          return RoomOpenDelegate.ValidationResult(false,
              "favorite_thread_group_boards(jp.zalvavo.core.database.v2.V2FavoriteThreadGroupBoardEntity).\n" +
                  " Expected:\n" + _infoFavoriteThreadGroupBoards + "\n" +
                  " Found:\n" + _existingFavoriteThreadGroupBoards)
        }
        val _columnsFavoriteBoards: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsFavoriteBoards.put("board_key", TableInfo.Column("board_key", "INTEGER", true, 1,
            null, 1))
        _columnsFavoriteBoards.put("preferred_board_route_key",
            TableInfo.Column("preferred_board_route_key", "INTEGER", true, 0, null, 1))
        _columnsFavoriteBoards.put("added_at", TableInfo.Column("added_at", "INTEGER", true, 0, null,
            1))
        val _foreignKeysFavoriteBoards: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        _foreignKeysFavoriteBoards.add(TableInfo.ForeignKey("boards", "CASCADE", "NO ACTION",
            listOf("board_key"), listOf("board_key")))
        _foreignKeysFavoriteBoards.add(TableInfo.ForeignKey("board_routes", "NO ACTION",
            "NO ACTION", listOf("preferred_board_route_key", "board_key"), listOf("board_route_key",
            "board_key")))
        val _indicesFavoriteBoards: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesFavoriteBoards.add(TableInfo.Index("index_favorite_boards_preferred_board_route_key_board_key",
            false, listOf("preferred_board_route_key", "board_key"), listOf("ASC", "ASC")))
        val _infoFavoriteBoards: TableInfo = TableInfo("favorite_boards", _columnsFavoriteBoards,
            _foreignKeysFavoriteBoards, _indicesFavoriteBoards)
        val _existingFavoriteBoards: TableInfo = read(connection, "favorite_boards")
        if (!_infoFavoriteBoards.equals(_existingFavoriteBoards)) {
          return RoomOpenDelegate.ValidationResult(false,
              "favorite_boards(jp.zalvavo.core.database.v2.V2FavoriteBoardEntity).\n" +
                  " Expected:\n" + _infoFavoriteBoards + "\n" +
                  " Found:\n" + _existingFavoriteBoards)
        }
        val _columnsFavoriteThreads: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsFavoriteThreads.put("thread_key", TableInfo.Column("thread_key", "INTEGER", true, 1,
            null, 1))
        _columnsFavoriteThreads.put("preferred_thread_route_key",
            TableInfo.Column("preferred_thread_route_key", "INTEGER", true, 0, null, 1))
        _columnsFavoriteThreads.put("added_at", TableInfo.Column("added_at", "INTEGER", true, 0, null,
            1))
        val _foreignKeysFavoriteThreads: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        _foreignKeysFavoriteThreads.add(TableInfo.ForeignKey("threads", "CASCADE", "NO ACTION",
            listOf("thread_key"), listOf("thread_key")))
        _foreignKeysFavoriteThreads.add(TableInfo.ForeignKey("thread_routes", "NO ACTION",
            "NO ACTION", listOf("preferred_thread_route_key", "thread_key"), listOf("thread_route_key",
            "thread_key")))
        val _indicesFavoriteThreads: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesFavoriteThreads.add(TableInfo.Index("index_favorite_threads_preferred_thread_route_key_thread_key",
            false, listOf("preferred_thread_route_key", "thread_key"), listOf("ASC", "ASC")))
        _indicesFavoriteThreads.add(TableInfo.Index("index_favorite_threads_added_at", false,
            listOf("added_at"), listOf("ASC")))
        val _infoFavoriteThreads: TableInfo = TableInfo("favorite_threads", _columnsFavoriteThreads,
            _foreignKeysFavoriteThreads, _indicesFavoriteThreads)
        val _existingFavoriteThreads: TableInfo = read(connection, "favorite_threads")
        if (!_infoFavoriteThreads.equals(_existingFavoriteThreads)) {
          return RoomOpenDelegate.ValidationResult(false,
              "favorite_threads(jp.zalvavo.core.database.v2.V2FavoriteThreadEntity).\n" +
                  " Expected:\n" + _infoFavoriteThreads + "\n" +
                  " Found:\n" + _existingFavoriteThreads)
        }
        val _columnsThreadResponseBoundaries: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsThreadResponseBoundaries.put("thread_key", TableInfo.Column("thread_key", "INTEGER",
            true, 1, null, 1))
        _columnsThreadResponseBoundaries.put("last_acknowledged_response_no",
            TableInfo.Column("last_acknowledged_response_no", "INTEGER", true, 0, null, 1))
        _columnsThreadResponseBoundaries.put("updated_at", TableInfo.Column("updated_at", "INTEGER",
            false, 0, null, 1))
        val _foreignKeysThreadResponseBoundaries: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        _foreignKeysThreadResponseBoundaries.add(TableInfo.ForeignKey("threads", "CASCADE",
            "NO ACTION", listOf("thread_key"), listOf("thread_key")))
        // thread_response_boundaries declares no indexes beyond its primary key, so the expected
        // index set is empty.
        val _indicesThreadResponseBoundaries: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoThreadResponseBoundaries: TableInfo = TableInfo("thread_response_boundaries",
            _columnsThreadResponseBoundaries, _foreignKeysThreadResponseBoundaries,
            _indicesThreadResponseBoundaries)
        val _existingThreadResponseBoundaries: TableInfo = read(connection,
            "thread_response_boundaries")
        if (!_infoThreadResponseBoundaries.equals(_existingThreadResponseBoundaries)) {
          return RoomOpenDelegate.ValidationResult(false,
              "thread_response_boundaries(jp.zalvavo.core.database.v2.V2ThreadResponseBoundaryEntity).\n" +
                  " Expected:\n" + _infoThreadResponseBoundaries + "\n" +
                  " Found:\n" + _existingThreadResponseBoundaries)
        }
        val _columnsThreadReaderPositions: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsThreadReaderPositions.put("thread_key", TableInfo.Column("thread_key", "INTEGER",
            true, 1, null, 1))
        _columnsThreadReaderPositions.put("last_viewed_response_no",
            TableInfo.Column("last_viewed_response_no", "INTEGER", true, 0, null, 1))
        _columnsThreadReaderPositions.put("updated_at", TableInfo.Column("updated_at", "INTEGER",
            true, 0, null, 1))
        val _foreignKeysThreadReaderPositions: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        _foreignKeysThreadReaderPositions.add(TableInfo.ForeignKey("threads", "CASCADE", "NO ACTION",
            listOf("thread_key"), listOf("thread_key")))
        val _indicesThreadReaderPositions: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoThreadReaderPositions: TableInfo = TableInfo("thread_reader_positions",
            _columnsThreadReaderPositions, _foreignKeysThreadReaderPositions,
            _indicesThreadReaderPositions)
        // The table name is split across lines only for layout; the read targets
        // thread_reader_positions.
        val _existingThreadReaderPositions: TableInfo = read(connection,
            "thread_reader_positions")
        if (!_infoThreadReaderPositions.equals(_existingThreadReaderPositions)) {
          return RoomOpenDelegate.ValidationResult(false,
              "thread_reader_positions(jp.zalvavo.core.database.v2.V2ThreadReaderPositionEntity).\n" +
                  " Expected:\n" + _infoThreadReaderPositions + "\n" +
                  " Found:\n" + _existingThreadReaderPositions)
        }
        val _columnsMigrationMeta: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // migration_meta's key column is a plain INTEGER primary key with position 1, without
        // AUTOINCREMENT.
        _columnsMigrationMeta.put("singleton_id", TableInfo.Column("singleton_id", "INTEGER", true, 1,
            null, 1))
        _columnsMigrationMeta.put("generation", TableInfo.Column("generation", "INTEGER", true, 0,
            null, 1))
        _columnsMigrationMeta.put("state", TableInfo.Column("state", "TEXT", true, 0, null, 1))
        _columnsMigrationMeta.put("source_schema_version", TableInfo.Column("source_schema_version",
            "INTEGER", false, 0, null, 1))
        _columnsMigrationMeta.put("migrated_by_version_code",
            TableInfo.Column("migrated_by_version_code", "INTEGER", false, 0, null, 1))
        _columnsMigrationMeta.put("started_at", TableInfo.Column("started_at", "INTEGER", false, 0,
            null, 1))
        _columnsMigrationMeta.put("completed_at", TableInfo.Column("completed_at", "INTEGER", false,
            0, null, 1))
        _columnsMigrationMeta.put("source_logical_digest",
            TableInfo.Column("source_logical_digest", "TEXT", false, 0, null, 1))
        _columnsMigrationMeta.put("target_logical_digest",
            TableInfo.Column("target_logical_digest", "TEXT", false, 0, null, 1))
        _columnsMigrationMeta.put("legacy_deleted_at", TableInfo.Column("legacy_deleted_at",
            "INTEGER", false, 0, null, 1))
        val _foreignKeysMigrationMeta: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesMigrationMeta: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoMigrationMeta: TableInfo = TableInfo("migration_meta", _columnsMigrationMeta,
            _foreignKeysMigrationMeta, _indicesMigrationMeta)
        val _existingMigrationMeta: TableInfo = read(connection, "migration_meta")
        if (!_infoMigrationMeta.equals(_existingMigrationMeta)) {
          return RoomOpenDelegate.ValidationResult(false,
              "migration_meta(jp.zalvavo.core.database.v2.V2MigrationMetaEntity).\n" +
                  " Expected:\n" + _infoMigrationMeta + "\n" +
                  " Found:\n" + _existingMigrationMeta)
        }
        val _columnsNgSettings: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsNgSettings.put("setting_id", TableInfo.Column("setting_id", "INTEGER", true, 1, null,
            1))
        _columnsNgSettings.put("current_ng_version", TableInfo.Column("current_ng_version", "INTEGER",
            true, 0, null, 1))
        _columnsNgSettings.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null,
            1))
        val _foreignKeysNgSettings: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesNgSettings: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoNgSettings: TableInfo = TableInfo("ng_settings", _columnsNgSettings,
            _foreignKeysNgSettings, _indicesNgSettings)
        val _existingNgSettings: TableInfo = read(connection, "ng_settings")
        if (!_infoNgSettings.equals(_existingNgSettings)) {
          // ng_settings and ng_keywords report entity classes from jp.zalvavo.core.database rather
          // than its v2 subpackage, so a mismatch message points there.
          return RoomOpenDelegate.ValidationResult(false,
              "ng_settings(jp.zalvavo.core.database.NgSettingsEntity).\n" +
                  " Expected:\n" + _infoNgSettings + "\n" +
                  " Found:\n" + _existingNgSettings)
        }
        val _columnsNgKeywords: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsNgKeywords.put("keyword_id", TableInfo.Column("keyword_id", "INTEGER", true, 1, null,
            1))
        _columnsNgKeywords.put("keyword", TableInfo.Column("keyword", "TEXT", true, 0, null, 1))
        _columnsNgKeywords.put("enabled", TableInfo.Column("enabled", "INTEGER", true, 0, null, 1))
        _columnsNgKeywords.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, 1))
        _columnsNgKeywords.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null,
            1))
        _columnsNgKeywords.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null,
            1))
        val _foreignKeysNgKeywords: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesNgKeywords: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesNgKeywords.add(TableInfo.Index("index_ng_keywords_keyword", false,
            listOf("keyword"), listOf("ASC")))
        _indicesNgKeywords.add(TableInfo.Index("index_ng_keywords_enabled_deleted", false,
            listOf("enabled", "deleted"), listOf("ASC", "ASC")))
        val _infoNgKeywords: TableInfo = TableInfo("ng_keywords", _columnsNgKeywords,
            _foreignKeysNgKeywords, _indicesNgKeywords)
        val _existingNgKeywords: TableInfo = read(connection, "ng_keywords")
        if (!_infoNgKeywords.equals(_existingNgKeywords)) {
          return RoomOpenDelegate.ValidationResult(false,
              "ng_keywords(jp.zalvavo.core.database.NgKeywordEntity).\n" +
                  " Expected:\n" + _infoNgKeywords + "\n" +
                  " Found:\n" + _existingNgKeywords)
        }
        // Reached only after all twenty tables matched; a null message signals success.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Tracks all twenty schema tables so queries observing any of them are invalidated after writes.
   * Both maps are empty: there are no FTS shadow tables to map back to their parents and no views
   * to expand into base tables. A table added to the schema but missing from this list would not
   * trigger observers.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "areas", "board_sections",
        "boards", "board_routes", "board_placements", "threads", "thread_routes", "thread_links",
        "responses", "response_anchors", "thread_history", "favorite_thread_groups",
        "favorite_thread_group_boards", "favorite_boards", "favorite_threads",
        "thread_response_boundaries", "thread_reader_positions", "migration_meta", "ng_settings",
        "ng_keywords")
  }

  /**
   * Empties every schema table while keeping the schema and room_master_table. The true flag tells
   * Room the schema has foreign keys so it can handle them while clearing.
   * favorite_thread_group_boards is listed before favorite_thread_groups, so child rows go before
   * the group rows they reference.
   */
  public override fun clearAllTables() {
    super.performClear(true, "areas", "board_sections", "boards", "board_routes",
        "board_placements", "threads", "thread_routes", "thread_links", "responses",
        "response_anchors", "thread_history", "favorite_thread_group_boards",
        "favorite_thread_groups", "favorite_boards", "favorite_threads",
        "thread_response_boundaries", "thread_reader_positions", "migration_meta", "ng_settings",
        "ng_keywords")
  }

  /**
   * Maps each DAO interface to the type converter classes its implementation needs. Room checks
   * these against the converters supplied when the database is built, so a converter required here
   * but not provided fails at startup rather than at query time.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(V2ImportDao::class,
        V2ImportDao_V2BootstrapDatabase13_Impl.requiredConverters)
    _typeConvertersMap.put(V2MigrationDao::class,
        V2MigrationDao_V2BootstrapDatabase13_Impl.getRequiredConverters())
    _typeConvertersMap.put(V2FavoriteGroupDao::class,
        V2FavoriteGroupDao_V2BootstrapDatabase13_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No AutoMigrationSpec classes are needed, so the returned set is empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so this class contributes no automatic migrations; the specs map passed
   * in is not read.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the single import DAO, creating it on the first call.
   */
  public override fun importDao(): V2ImportDao = _v2ImportDao.value

  /**
   * Returns the single migration DAO, creating it on the first call.
   */
  public override fun migrationDao(): V2MigrationDao = _v2MigrationDao.value

  /**
   * Returns the single favorite group DAO, creating it on the first call.
   */
  public override fun favoriteGroupDao(): V2FavoriteGroupDao = _v2FavoriteGroupDao.value
}
