/*
 * Implements V2Database on SQLite through Room, defining a 22-table schema for catalog areas,
 * boards and their routes, threads and their responses, and per-user marks, history, favorites, NG
 * keyword settings and migration bookkeeping. Room calls createOpenDelegate whenever the file is
 * opened. Its delegate creates the schema on a fresh file, drops it on a destructive reset, turns
 * on foreign-key enforcement for every connection, and checks each table's real shape after
 * migrations. createInvalidationTracker and clearAllTables name the same table set, so change
 * notification and wiping cover every table. The DAO accessors each hand out a single instance
 * built on first use and bound to this database.
 */
package jp.zalvavo.core.database.v2

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL


import kotlin.reflect.KClass

/**
 * Room instantiates this concrete database and never the abstract V2Database directly. Every DAO
 * below receives this instance, so all of them share the database's connections and its
 * invalidation tracker. The suppressions only silence warnings about the unchecked casts,
 * underscore-prefixed locals and other patterns that appear throughout the body.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION", "REMOVAL")
public class V2Database_Impl : V2Database() {
  /**
   * Kotlin's default lazy mode is synchronized. Concurrent first calls to importDao() therefore
   * still build exactly one V2ImportDao_V2Database_Impl, and every later call returns that same
   * object. Creating the DAO late also means nothing runs against `this` while the database is
   * still being constructed.
   */
  private val _v2ImportDao: Lazy<V2ImportDao> = lazy {
    V2ImportDao_V2Database_Impl(this)
  }

  /**
   * Follows the same once-only lazy pattern as the import DAO. The instance is built when
   * catalogDao() is first called.
   */
  private val _v2RuntimeCatalogDao: Lazy<V2RuntimeCatalogDao> = lazy {
    V2RuntimeCatalogDao_Impl(this)
  }

  /**
   * Built once, on the first threadDao() call, through the shared synchronized lazy.
   */
  private val _v2RuntimeThreadDao: Lazy<V2RuntimeThreadDao> = lazy {
    V2RuntimeThreadDao_Impl(this)
  }

  /**
   * Built once, on the first responseMarkDao() call.
   */
  private val _v2ResponseMarkDao: Lazy<V2ResponseMarkDao> = lazy {
    V2ResponseMarkDao_Impl(this)
  }

  /**
   * Built once, on the first favoriteDao() call.
   */
  private val _v2RuntimeFavoriteDao: Lazy<V2RuntimeFavoriteDao> = lazy {
    V2RuntimeFavoriteDao_Impl(this)
  }

  /**
   * Built once, on the first favoriteGroupDao() call. Like the import DAO, its implementation
   * class name carries the database name as a suffix.
   */
  private val _v2FavoriteGroupDao: Lazy<V2FavoriteGroupDao> = lazy {
    V2FavoriteGroupDao_V2Database_Impl(this)
  }

  /**
   * Built once, on the first migrationDao() call.
   */
  private val _v2MigrationDao: Lazy<V2MigrationDao> = lazy {
    V2MigrationDao_V2Database_Impl(this)
  }

  /**
   * Built once, on the first ngWordDao() call. The field name does not follow the `_v2...Dao`
   * pattern of its siblings, so search for `_ngWordDao` when tracing it.
   */
  private val _ngWordDao: Lazy<V2NgWordDao> = lazy {
    V2NgWordDao_Impl(this)
  }

  /**
   * Supplies the create, drop, open, migrate and validate hooks Room runs against the SQLite file.
   * Version 16 is the schema version Room compares with the stored one when choosing migrations.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first hash string must equal the identity_hash value that createAllTables writes into
    // room_master_table. On later opens Room reads that row and compares it with the first or
    // second string given here. If neither matches, the open fails with an integrity error rather
    // than running against a schema it does not recognise. Any schema change therefore requires
    // both strings and the version to move together.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(16,
        "d79c0e4651d9dc8469b42433533d1385", "df5496fd3e8fa862f623bb5296f93a03") {
      // Room runs this only when the file has no schema yet, before onCreate. Each statement uses
      // IF NOT EXISTS, so a table or index that is already present is skipped instead of raising
      // an error. SQLite resolves foreign-key targets when rows are written, not when tables are
      // created, so a CREATE here does not fail because it names a table that appears later.
      public override fun createAllTables(connection: SQLiteConnection) {
        // AUTOINCREMENT makes SQLite track the highest key ever issued in sqlite_sequence. As a
        // result, an area_key freed by a delete is never handed out again, even after the row with
        // the highest key is removed. last_fetched_at is the only nullable column, so a freshly
        // seen area can exist before any fetch time is recorded.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `areas` (`area_key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `source` TEXT NOT NULL, `source_acode` TEXT NOT NULL, `source_ctrid` TEXT NOT NULL, `kind` TEXT NOT NULL, `name` TEXT NOT NULL, `source_url` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, `catalog_generation` INTEGER NOT NULL, `is_available` INTEGER NOT NULL, `last_seen_at` INTEGER NOT NULL, `last_fetched_at` INTEGER)")
        // No two areas may share the same (source, source_acode, source_ctrid) triple. An insert
        // that repeats a triple fails or is resolved by whatever conflict strategy the writing DAO
        // uses.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_areas_source_source_acode_source_ctrid` ON `areas` (`source`, `source_acode`, `source_ctrid`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_areas_sort_order` ON `areas` (`sort_order`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_areas_is_available` ON `areas` (`is_available`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `board_sections` (`section_key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `area_key` INTEGER NOT NULL, `source_category_id` TEXT NOT NULL, `name` TEXT NOT NULL, `source_url` TEXT, `sort_order` INTEGER NOT NULL, `catalog_generation` INTEGER NOT NULL, `last_fetched_at` INTEGER, FOREIGN KEY(`area_key`) REFERENCES `areas`(`area_key`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_board_sections_area_key` ON `board_sections` (`area_key`)")
        // Within one area and one catalog_generation, every section must have a distinct
        // sort_order. The same sort_order may repeat across generations. For example, area 3 may
        // hold a section at sort_order 0 for generation 7 and another at sort_order 0 for
        // generation 8.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_board_sections_area_key_catalog_generation_sort_order` ON `board_sections` (`area_key`, `catalog_generation`, `sort_order`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_board_sections_area_key_source_category_id` ON `board_sections` (`area_key`, `source_category_id`)")
        // section_key alone is already unique. The pair index still matters because SQLite only
        // accepts a composite parent key that has a matching unique index. Without it, writes to
        // board_placements through its (section_key, area_key) foreign key fail with a foreign key
        // mismatch error.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_board_sections_section_key_area_key` ON `board_sections` (`section_key`, `area_key`)")
        // A board is identified by the (source, source_board_id) pair enforced by the next index.
        // board_key is the internal surrogate key that every other table references.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `boards` (`board_key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `source` TEXT NOT NULL, `source_board_id` TEXT NOT NULL, `canonical_name` TEXT NOT NULL, `last_fetched_at` INTEGER, `last_favorite_refreshed_at` INTEGER)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_boards_source_source_board_id` ON `boards` (`source`, `source_board_id`)")
        // A board route ties one board to one area under one source_category_id. Deleting either
        // the board or the area cascades to the route. Through further cascades this also removes
        // the placements, thread routes and list entries that hang off it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `board_routes` (`board_route_key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `board_key` INTEGER NOT NULL, `area_key` INTEGER NOT NULL, `source_category_id` TEXT NOT NULL, `source_url` TEXT NOT NULL, `is_available` INTEGER NOT NULL, `last_seen_at` INTEGER NOT NULL, `last_fetched_at` INTEGER, FOREIGN KEY(`board_key`) REFERENCES `boards`(`board_key`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`area_key`) REFERENCES `areas`(`area_key`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_board_routes_board_key` ON `board_routes` (`board_key`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_board_routes_area_key` ON `board_routes` (`area_key`)")
        // The same board may appear only once per (area, source_category_id) pair. A second route
        // for the same board in the same category of the same area is rejected.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_board_routes_area_key_source_category_id_board_key` ON `board_routes` (`area_key`, `source_category_id`, `board_key`)")
        // This pair and the (board_route_key, area_key) pair below are unique parent keys for
        // composite foreign keys. thread_routes, favorite_boards and favorite_thread_group_boards
        // point at (board_route_key, board_key). Those references can only succeed if the route
        // really belongs to the stated board.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_board_routes_board_route_key_board_key` ON `board_routes` (`board_route_key`, `board_key`)")
        // board_placements references routes through this (board_route_key, area_key) pair. A
        // placement can therefore only use a route that lies in the same area the placement names.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_board_routes_board_route_key_area_key` ON `board_routes` (`board_route_key`, `area_key`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_board_routes_is_available` ON `board_routes` (`is_available`)")
        // Both foreign keys share area_key, which forces a placement's section and route into one
        // area. For example, section 5 in area 1 cannot be combined with route 9 in area 2,
        // because no single area_key value satisfies both parents. The composite primary key
        // allows a route to appear at most once in each section.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `board_placements` (`section_key` INTEGER NOT NULL, `board_route_key` INTEGER NOT NULL, `area_key` INTEGER NOT NULL, `display_name` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, PRIMARY KEY(`section_key`, `board_route_key`), FOREIGN KEY(`section_key`, `area_key`) REFERENCES `board_sections`(`section_key`, `area_key`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`board_route_key`, `area_key`) REFERENCES `board_routes`(`board_route_key`, `area_key`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_board_placements_section_key_area_key` ON `board_placements` (`section_key`, `area_key`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_board_placements_board_route_key_area_key` ON `board_placements` (`board_route_key`, `area_key`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_board_placements_area_key` ON `board_placements` (`area_key`)")
        // A thread belongs to exactly one board, and deleting the board cascades to its threads
        // and to everything keyed by thread_key. storage_tier and ng_evaluated_version are
        // required. The raw text timestamps sit beside the optional integer timestamps without any
        // constraint between them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `threads` (`thread_key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `board_key` INTEGER NOT NULL, `source` TEXT NOT NULL, `source_thread_id` TEXT NOT NULL, `title` TEXT NOT NULL, `created_at_raw` TEXT, `last_updated_at_raw` TEXT, `last_response_no` INTEGER, `total_responses` INTEGER, `view_count` INTEGER, `last_fetched_at` INTEGER, `last_updated_at` INTEGER, `series_key` TEXT, `storage_tier` TEXT NOT NULL, `ng_evaluated_version` INTEGER NOT NULL, FOREIGN KEY(`board_key`) REFERENCES `boards`(`board_key`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_threads_board_key` ON `threads` (`board_key`)")
        // A thread is identified by its (source, source_thread_id) pair. A second row for the same
        // pair is rejected.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_threads_source_source_thread_id` ON `threads` (`source`, `source_thread_id`)")
        // thread_key is already unique; this pair index exists so that thread_routes can reference
        // (thread_key, board_key) as a composite parent key.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_threads_thread_key_board_key` ON `threads` (`thread_key`, `board_key`)")
        // Supports per-board queries that filter or order by last_updated_at without scanning
        // every thread.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_threads_board_key_last_updated_at` ON `threads` (`board_key`, `last_updated_at`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_threads_storage_tier` ON `threads` (`storage_tier`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_threads_ng_evaluated_version` ON `threads` (`ng_evaluated_version`)")
        // Both foreign keys share board_key, so a thread route's board route must belong to the
        // same board as its thread. For example, a thread on board 4 cannot be routed through a
        // route whose board_key is 6. Removing either the thread or that board route deletes the
        // thread route.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `thread_routes` (`thread_route_key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `thread_key` INTEGER NOT NULL, `board_key` INTEGER NOT NULL, `board_route_key` INTEGER NOT NULL, `source_url` TEXT NOT NULL, `thread_list_page` INTEGER, `thread_list_order` INTEGER, `last_seen_at` INTEGER NOT NULL, FOREIGN KEY(`thread_key`, `board_key`) REFERENCES `threads`(`thread_key`, `board_key`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`board_route_key`, `board_key`) REFERENCES `board_routes`(`board_route_key`, `board_key`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_thread_routes_thread_key_board_key` ON `thread_routes` (`thread_key`, `board_key`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_thread_routes_board_route_key_board_key` ON `thread_routes` (`board_route_key`, `board_key`)")
        // A thread may be reached through each board route at most once, although it may have
        // several routes across different board routes.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_thread_routes_thread_key_board_route_key` ON `thread_routes` (`thread_key`, `board_route_key`)")
        // This pair is the parent key for thread_list_entries, thread_history and
        // favorite_threads. Each of those tables can only name a route that actually belongs to
        // the thread it stores.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_thread_routes_thread_route_key_thread_key` ON `thread_routes` (`thread_route_key`, `thread_key`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_thread_routes_last_seen_at` ON `thread_routes` (`last_seen_at`)")
        // The primary key limits each thread to one entry per listed board route. The listed route
        // must exist in board_routes. Separately, thread_route_key and thread_key must match an
        // existing thread_routes row together. Deleting either parent removes the entry.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `thread_list_entries` (`list_board_route_key` INTEGER NOT NULL, `thread_key` INTEGER NOT NULL, `thread_route_key` INTEGER NOT NULL, `page` INTEGER NOT NULL, `list_order` INTEGER, `last_seen_at` INTEGER NOT NULL, PRIMARY KEY(`list_board_route_key`, `thread_key`), FOREIGN KEY(`list_board_route_key`) REFERENCES `board_routes`(`board_route_key`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`thread_route_key`, `thread_key`) REFERENCES `thread_routes`(`thread_route_key`, `thread_key`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_thread_list_entries_thread_route_key_thread_key` ON `thread_list_entries` (`thread_route_key`, `thread_key`)")
        // Orders a route's listing by page and then list_order. Because list_order is nullable,
        // SQLite sorts the null entries of each page first in ascending order.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_thread_list_entries_list_board_route_key_page_list_order` ON `thread_list_entries` (`list_board_route_key`, `page`, `list_order`)")
        // The primary key allows one link per relation_type per thread. When the target thread is
        // deleted, SET NULL clears target_thread_key but keeps the row, so
        // target_source_thread_id, which is required, still records the target. Deleting the
        // linking thread itself removes the row entirely.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `thread_links` (`thread_key` INTEGER NOT NULL, `relation_type` TEXT NOT NULL, `target_thread_key` INTEGER, `target_source_thread_id` TEXT NOT NULL, `target_title` TEXT, `target_source_url` TEXT, PRIMARY KEY(`thread_key`, `relation_type`), FOREIGN KEY(`thread_key`) REFERENCES `threads`(`thread_key`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`target_thread_key`) REFERENCES `threads`(`thread_key`) ON UPDATE NO ACTION ON DELETE SET NULL )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_thread_links_target_thread_key` ON `thread_links` (`target_thread_key`)")
        // A response is keyed by its thread and response_no, so the same number can only be stored
        // once per thread. body_raw and body_normalized are both required. is_deleted and
        // hidden_by_ng are required integer flags.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `responses` (`thread_key` INTEGER NOT NULL, `response_no` INTEGER NOT NULL, `author` TEXT, `posted_at_raw` TEXT, `body_raw` TEXT NOT NULL, `body_normalized` TEXT NOT NULL, `is_deleted` INTEGER NOT NULL, `source_page` INTEGER, `hidden_by_ng` INTEGER NOT NULL, PRIMARY KEY(`thread_key`, `response_no`), FOREIGN KEY(`thread_key`) REFERENCES `threads`(`thread_key`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_responses_thread_key_response_no` ON `responses` (`thread_key`, `response_no`)")
        // One row per (source response, target response) pair within a thread, so the same anchor
        // between two responses is stored once. The two indexes below let lookups run in either
        // direction: what a response points to, and what points at it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `response_anchors` (`thread_key` INTEGER NOT NULL, `source_response_no` INTEGER NOT NULL, `target_response_no` INTEGER NOT NULL, `anchor_text` TEXT NOT NULL, PRIMARY KEY(`thread_key`, `source_response_no`, `target_response_no`), FOREIGN KEY(`thread_key`) REFERENCES `threads`(`thread_key`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_response_anchors_thread_key_source_response_no` ON `response_anchors` (`thread_key`, `source_response_no`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_response_anchors_thread_key_target_response_no` ON `response_anchors` (`thread_key`, `target_response_no`)")
        // A mark is tied to the thread only, not to a responses row. Its response_no is therefore
        // not checked against stored responses, and removing a response leaves the mark in place.
        // Only deleting the thread clears the mark. Each response can carry at most one mark.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `response_marks` (`thread_key` INTEGER NOT NULL, `response_no` INTEGER NOT NULL, `color_token` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`thread_key`, `response_no`), FOREIGN KEY(`thread_key`) REFERENCES `threads`(`thread_key`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // One history row per thread. Deleting the thread removes the row through the cascade. The
        // route foreign key uses NO ACTION, so deleting just the referenced thread route fails at
        // the end of the statement while history still points at it. Deleting the thread works,
        // because the cascades remove the route and the history row in the same statement.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `thread_history` (`thread_key` INTEGER NOT NULL, `thread_route_key` INTEGER NOT NULL, `last_opened_at` INTEGER NOT NULL, PRIMARY KEY(`thread_key`), FOREIGN KEY(`thread_key`) REFERENCES `threads`(`thread_key`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`thread_route_key`, `thread_key`) REFERENCES `thread_routes`(`thread_route_key`, `thread_key`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_thread_history_thread_route_key_thread_key` ON `thread_history` (`thread_route_key`, `thread_key`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_thread_history_last_opened_at` ON `thread_history` (`last_opened_at`)")
        // The unique sort_order index applies row by row. Swapping two groups' positions with two
        // plain updates fails on the first update, unless one of the groups is first moved to an
        // unused value.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `favorite_thread_groups` (`favorite_group_key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_favorite_thread_groups_sort_order` ON `favorite_thread_groups` (`sort_order`)")
        // The primary key on board_key lets each board sit in at most one favorite group. Deleting
        // a group that still has boards assigned fails under NO ACTION, so those rows must be
        // removed or reassigned first. The preferred route must belong to the same board. Deleting
        // that route directly, or through its area's cascade, is blocked while this row refers to
        // it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `favorite_thread_group_boards` (`board_key` INTEGER NOT NULL, `favorite_group_key` INTEGER NOT NULL, `preferred_board_route_key` INTEGER NOT NULL, `assigned_at` INTEGER NOT NULL, PRIMARY KEY(`board_key`), FOREIGN KEY(`board_key`) REFERENCES `boards`(`board_key`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`favorite_group_key`) REFERENCES `favorite_thread_groups`(`favorite_group_key`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`preferred_board_route_key`, `board_key`) REFERENCES `board_routes`(`board_route_key`, `board_key`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_favorite_thread_group_boards_favorite_group_key` ON `favorite_thread_group_boards` (`favorite_group_key`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_favorite_thread_group_boards_preferred_board_route_key_board_key` ON `favorite_thread_group_boards` (`preferred_board_route_key`, `board_key`)")
        // One favorite row per board, removed automatically when the board is deleted. The
        // preferred route is checked against (board_route_key, board_key) with NO ACTION, so
        // removing that route, including through an area deletion, fails while the favorite still
        // names it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `favorite_boards` (`board_key` INTEGER NOT NULL, `preferred_board_route_key` INTEGER NOT NULL, `added_at` INTEGER NOT NULL, PRIMARY KEY(`board_key`), FOREIGN KEY(`board_key`) REFERENCES `boards`(`board_key`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`preferred_board_route_key`, `board_key`) REFERENCES `board_routes`(`board_route_key`, `board_key`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_favorite_boards_preferred_board_route_key_board_key` ON `favorite_boards` (`preferred_board_route_key`, `board_key`)")
        // Same shape as favorite_boards, but for threads. The preferred thread route must belong
        // to the same thread, and it cannot be deleted on its own while this favorite refers to
        // it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `favorite_threads` (`thread_key` INTEGER NOT NULL, `preferred_thread_route_key` INTEGER NOT NULL, `added_at` INTEGER NOT NULL, PRIMARY KEY(`thread_key`), FOREIGN KEY(`thread_key`) REFERENCES `threads`(`thread_key`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`preferred_thread_route_key`, `thread_key`) REFERENCES `thread_routes`(`thread_route_key`, `thread_key`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_favorite_threads_preferred_thread_route_key_thread_key` ON `favorite_threads` (`preferred_thread_route_key`, `thread_key`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_favorite_threads_added_at` ON `favorite_threads` (`added_at`)")
        // One boundary per thread, removed along with the thread. Unlike thread_reader_positions
        // below, updated_at may be null here.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `thread_response_boundaries` (`thread_key` INTEGER NOT NULL, `last_acknowledged_response_no` INTEGER NOT NULL, `updated_at` INTEGER, PRIMARY KEY(`thread_key`), FOREIGN KEY(`thread_key`) REFERENCES `threads`(`thread_key`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // One reading position per thread. Both columns other than the key are required, and the
        // row goes away when the thread is deleted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `thread_reader_positions` (`thread_key` INTEGER NOT NULL, `last_viewed_response_no` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`thread_key`), FOREIGN KEY(`thread_key`) REFERENCES `threads`(`thread_key`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // The primary key is a plain INTEGER with no AUTOINCREMENT, so the writer supplies
        // singleton_id. There are no foreign keys or secondary indexes. Every column except
        // singleton_id, generation and state may be null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `migration_meta` (`singleton_id` INTEGER NOT NULL, `generation` INTEGER NOT NULL, `state` TEXT NOT NULL, `source_schema_version` INTEGER, `migrated_by_version_code` INTEGER, `started_at` INTEGER, `completed_at` INTEGER, `source_logical_digest` TEXT, `target_logical_digest` TEXT, `legacy_deleted_at` INTEGER, PRIMARY KEY(`singleton_id`))")
        // The writer also supplies setting_id. The table has no indexes or foreign keys besides
        // its primary key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ng_settings` (`setting_id` INTEGER NOT NULL, `current_ng_version` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`setting_id`))")
        // match_type is the only column in the schema with a DEFAULT, so inserts that omit it
        // store 'literal'. The indexes on keyword and on (enabled, deleted) are not unique, which
        // means the same keyword text may be stored more than once.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ng_keywords` (`keyword_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `keyword` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `match_type` TEXT NOT NULL DEFAULT 'literal')")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ng_keywords_keyword` ON `ng_keywords` (`keyword`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ng_keywords_enabled_deleted` ON `ng_keywords` (`enabled`, `deleted`)")
        // Room keeps its identity record in this table, outside the entity tables. It is not part
        // of dropAllTables, the invalidation tracker or clearAllTables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The fixed id makes INSERT OR REPLACE overwrite a single row. Re-running creation
        // therefore rewrites the stored identity instead of adding a second one. The string must
        // stay identical to the first hash passed to RoomOpenDelegate.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd79c0e4651d9dc8469b42433533d1385')")
      }

      // Room calls this when it resets the schema destructively instead of migrating, and then
      // runs createAllTables. IF EXISTS keeps the reset from failing on a table that is missing.
      // SQLite drops each table's indexes along with it. room_master_table survives, and the next
      // creation overwrites its single row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `areas`")
        connection.execSQL("DROP TABLE IF EXISTS `board_sections`")
        connection.execSQL("DROP TABLE IF EXISTS `boards`")
        connection.execSQL("DROP TABLE IF EXISTS `board_routes`")
        connection.execSQL("DROP TABLE IF EXISTS `board_placements`")
        connection.execSQL("DROP TABLE IF EXISTS `threads`")
        connection.execSQL("DROP TABLE IF EXISTS `thread_routes`")
        connection.execSQL("DROP TABLE IF EXISTS `thread_list_entries`")
        connection.execSQL("DROP TABLE IF EXISTS `thread_links`")
        connection.execSQL("DROP TABLE IF EXISTS `responses`")
        connection.execSQL("DROP TABLE IF EXISTS `response_anchors`")
        connection.execSQL("DROP TABLE IF EXISTS `response_marks`")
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

      // Nothing is seeded after the tables are created. ng_settings, migration_meta and every
      // other table start empty until a DAO writes to them.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Prepares this connection for Room's change tracking. Writes to the tables named in
        // createInvalidationTracker can then be detected and passed on to observers.
        internalInitInvalidationTracker(connection)
      }

      // Runs before Room applies migrations. The schema declares no FTS tables and the shadow
      // table map below is empty, so the call finds none of Room's FTS sync triggers to remove.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Left empty because there are no FTS triggers to recreate once migrations finish.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Room runs this after migrations to confirm that the file now matches the expected schema.
      // Tables are checked in creation order, and the first mismatch returns at once with a
      // message naming the table and its entity class, followed by the expected and found
      // descriptions. A false result makes Room fail the open. Any column, foreign key or index
      // change made in createAllTables must be mirrored here.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsAreas: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The Column arguments are name, declared type, NOT NULL, position in the primary key
        // (1-based, with 0 meaning not part of the key), default value, and origin. area_key is
        // the sole key column, so its position is 1.
        _columnsAreas.put("area_key", TableInfo.Column("area_key", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAreas.put("source", TableInfo.Column("source", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAreas.put("source_acode", TableInfo.Column("source_acode", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAreas.put("source_ctrid", TableInfo.Column("source_ctrid", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAreas.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAreas.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAreas.put("source_url", TableInfo.Column("source_url", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAreas.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAreas.put("catalog_generation",
            TableInfo.Column("catalog_generation", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAreas.put("is_available", TableInfo.Column("is_available", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAreas.put("last_seen_at", TableInfo.Column("last_seen_at", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // false marks the column as nullable, matching the bare `last_fetched_at INTEGER` in the
        // CREATE statement.
        _columnsAreas.put("last_fetched_at", TableInfo.Column("last_fetched_at", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        // areas references no other table, so the expected foreign-key set stays empty. Adding a
        // foreign key in createAllTables without adding it here would fail validation.
        val _foreignKeysAreas: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAreas: MutableSet<TableInfo.Index> = mutableSetOf()
        // The Index arguments are name, unique flag, columns in order, and a sort order per
        // column. The name, the column order and uniqueness must all match the CREATE INDEX
        // statement. Renaming an index in only one place is reported as a mismatch.
        _indicesAreas.add(TableInfo.Index("index_areas_source_source_acode_source_ctrid", true,
            listOf("source", "source_acode", "source_ctrid"), listOf("ASC", "ASC", "ASC")))
        _indicesAreas.add(TableInfo.Index("index_areas_sort_order", false, listOf("sort_order"),
            listOf("ASC")))
        _indicesAreas.add(TableInfo.Index("index_areas_is_available", false, listOf("is_available"),
            listOf("ASC")))
        val _infoAreas: TableInfo = TableInfo("areas", _columnsAreas, _foreignKeysAreas,
            _indicesAreas)
        val _existingAreas: TableInfo = read(connection, "areas")
        // Any difference in columns, foreign keys or indexes between the expected and found
        // descriptions fails here. Validation of the remaining tables is skipped.
        if (!_infoAreas.equals(_existingAreas)) {
          // The trimMargin blocks drop the leading `|` markers. The message therefore reads the
          // table name with its entity class, then `Expected:` and `Found:` on their own lines,
          // each followed by the TableInfo text.
          return RoomOpenDelegate.ValidationResult(false, """
              |areas(jp.zalvavo.core.database.v2.V2AreaEntity).
              | Expected:
              |""".trimMargin() + _infoAreas + """
              |
              | Found:
              |""".trimMargin() + _existingAreas)
        }
        // The primary-key positions must follow the declared order. A single-column AUTOINCREMENT
        // key always reports position 1.
        val _columnsBoardSections: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBoardSections.put("section_key", TableInfo.Column("section_key", "INTEGER", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBoardSections.put("area_key", TableInfo.Column("area_key", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBoardSections.put("source_category_id",
            TableInfo.Column("source_category_id", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBoardSections.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBoardSections.put("source_url", TableInfo.Column("source_url", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBoardSections.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBoardSections.put("catalog_generation",
            TableInfo.Column("catalog_generation", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBoardSections.put("last_fetched_at",
            TableInfo.Column("last_fetched_at", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBoardSections: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The ForeignKey arguments are referenced table, ON DELETE action, ON UPDATE action, local
        // columns, and referenced columns. Because the delete action comes before the update
        // action, `CASCADE, NO ACTION` here describes ON DELETE CASCADE together with ON UPDATE NO
        // ACTION.
        _foreignKeysBoardSections.add(TableInfo.ForeignKey("areas", "CASCADE", "NO ACTION",
            listOf("area_key"), listOf("area_key")))
        val _indicesBoardSections: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesBoardSections.add(TableInfo.Index("index_board_sections_area_key", false,
            listOf("area_key"), listOf("ASC")))
        // true marks the index as unique. A plain index with the same columns would not match,
        // even though its name is the same.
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
          return RoomOpenDelegate.ValidationResult(false, """
              |board_sections(jp.zalvavo.core.database.v2.V2BoardSectionEntity).
              | Expected:
              |""".trimMargin() + _infoBoardSections + """
              |
              | Found:
              |""".trimMargin() + _existingBoardSections)
        }
        val _columnsBoards: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBoards.put("board_key", TableInfo.Column("board_key", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBoards.put("source", TableInfo.Column("source", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBoards.put("source_board_id", TableInfo.Column("source_board_id", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBoards.put("canonical_name", TableInfo.Column("canonical_name", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBoards.put("last_fetched_at", TableInfo.Column("last_fetched_at", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBoards.put("last_favorite_refreshed_at",
            TableInfo.Column("last_favorite_refreshed_at", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBoards: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBoards: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesBoards.add(TableInfo.Index("index_boards_source_source_board_id", true,
            listOf("source", "source_board_id"), listOf("ASC", "ASC")))
        val _infoBoards: TableInfo = TableInfo("boards", _columnsBoards, _foreignKeysBoards,
            _indicesBoards)
        val _existingBoards: TableInfo = read(connection, "boards")
        if (!_infoBoards.equals(_existingBoards)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |boards(jp.zalvavo.core.database.v2.V2BoardEntity).
              | Expected:
              |""".trimMargin() + _infoBoards + """
              |
              | Found:
              |""".trimMargin() + _existingBoards)
        }
        // This table has two foreign keys and four of its six indexes. All of them must be listed,
        // because a missing entry on either side counts as a mismatch.
        val _columnsBoardRoutes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBoardRoutes.put("board_route_key", TableInfo.Column("board_route_key", "INTEGER",
            true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBoardRoutes.put("board_key", TableInfo.Column("board_key", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBoardRoutes.put("area_key", TableInfo.Column("area_key", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBoardRoutes.put("source_category_id",
            TableInfo.Column("source_category_id", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBoardRoutes.put("source_url", TableInfo.Column("source_url", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBoardRoutes.put("is_available", TableInfo.Column("is_available", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBoardRoutes.put("last_seen_at", TableInfo.Column("last_seen_at", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBoardRoutes.put("last_fetched_at",
            TableInfo.Column("last_fetched_at", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBoardRoutes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysBoardRoutes.add(TableInfo.ForeignKey("boards", "CASCADE", "NO ACTION",
            listOf("board_key"), listOf("board_key")))
        _foreignKeysBoardRoutes.add(TableInfo.ForeignKey("areas", "CASCADE", "NO ACTION",
            listOf("area_key"), listOf("area_key")))
        val _indicesBoardRoutes: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesBoardRoutes.add(TableInfo.Index("index_board_routes_board_key", false,
            listOf("board_key"), listOf("ASC")))
        _indicesBoardRoutes.add(TableInfo.Index("index_board_routes_area_key", false,
            listOf("area_key"), listOf("ASC")))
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
          return RoomOpenDelegate.ValidationResult(false, """
              |board_routes(jp.zalvavo.core.database.v2.V2BoardRouteEntity).
              | Expected:
              |""".trimMargin() + _infoBoardRoutes + """
              |
              | Found:
              |""".trimMargin() + _existingBoardRoutes)
        }
        val _columnsBoardPlacements: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBoardPlacements.put("section_key", TableInfo.Column("section_key", "INTEGER", true,
            1, null, TableInfo.CREATED_FROM_ENTITY))
        // Position 2 follows the declared PRIMARY KEY(section_key, board_route_key). Swapping the
        // key order in the CREATE statement would require swapping these positions as well.
        _columnsBoardPlacements.put("board_route_key",
            TableInfo.Column("board_route_key", "INTEGER", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBoardPlacements.put("area_key", TableInfo.Column("area_key", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBoardPlacements.put("display_name", TableInfo.Column("display_name", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBoardPlacements.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBoardPlacements: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Composite keys are compared column by column in order. section_key maps to section_key
        // and area_key maps to area_key, matching the unique pair index on board_sections.
        _foreignKeysBoardPlacements.add(TableInfo.ForeignKey("board_sections", "CASCADE",
            "NO ACTION", listOf("section_key", "area_key"), listOf("section_key", "area_key")))
        // This second composite key shares area_key with the first one, which is what keeps a
        // placement's section and route inside a single area.
        _foreignKeysBoardPlacements.add(TableInfo.ForeignKey("board_routes", "CASCADE", "NO ACTION",
            listOf("board_route_key", "area_key"), listOf("board_route_key", "area_key")))
        val _indicesBoardPlacements: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesBoardPlacements.add(TableInfo.Index("index_board_placements_section_key_area_key",
            false, listOf("section_key", "area_key"), listOf("ASC", "ASC")))
        _indicesBoardPlacements.add(TableInfo.Index("index_board_placements_board_route_key_area_key",
            false, listOf("board_route_key", "area_key"), listOf("ASC", "ASC")))
        _indicesBoardPlacements.add(TableInfo.Index("index_board_placements_area_key", false,
            listOf("area_key"), listOf("ASC")))
        val _infoBoardPlacements: TableInfo = TableInfo("board_placements", _columnsBoardPlacements,
            _foreignKeysBoardPlacements, _indicesBoardPlacements)
        val _existingBoardPlacements: TableInfo = read(connection, "board_placements")
        if (!_infoBoardPlacements.equals(_existingBoardPlacements)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |board_placements(jp.zalvavo.core.database.v2.V2BoardPlacementEntity).
              | Expected:
              |""".trimMargin() + _infoBoardPlacements + """
              |
              | Found:
              |""".trimMargin() + _existingBoardPlacements)
        }
        val _columnsThreads: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsThreads.put("thread_key", TableInfo.Column("thread_key", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsThreads.put("board_key", TableInfo.Column("board_key", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsThreads.put("source", TableInfo.Column("source", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsThreads.put("source_thread_id", TableInfo.Column("source_thread_id", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsThreads.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsThreads.put("created_at_raw", TableInfo.Column("created_at_raw", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsThreads.put("last_updated_at_raw",
            TableInfo.Column("last_updated_at_raw", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsThreads.put("last_response_no", TableInfo.Column("last_response_no", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsThreads.put("total_responses", TableInfo.Column("total_responses", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsThreads.put("view_count", TableInfo.Column("view_count", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsThreads.put("last_fetched_at", TableInfo.Column("last_fetched_at", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsThreads.put("last_updated_at", TableInfo.Column("last_updated_at", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsThreads.put("series_key", TableInfo.Column("series_key", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsThreads.put("storage_tier", TableInfo.Column("storage_tier", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsThreads.put("ng_evaluated_version",
            TableInfo.Column("ng_evaluated_version", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysThreads: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysThreads.add(TableInfo.ForeignKey("boards", "CASCADE", "NO ACTION",
            listOf("board_key"), listOf("board_key")))
        val _indicesThreads: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesThreads.add(TableInfo.Index("index_threads_board_key", false, listOf("board_key"),
            listOf("ASC")))
        _indicesThreads.add(TableInfo.Index("index_threads_source_source_thread_id", true,
            listOf("source", "source_thread_id"), listOf("ASC", "ASC")))
        _indicesThreads.add(TableInfo.Index("index_threads_thread_key_board_key", true,
            listOf("thread_key", "board_key"), listOf("ASC", "ASC")))
        _indicesThreads.add(TableInfo.Index("index_threads_board_key_last_updated_at", false,
            listOf("board_key", "last_updated_at"), listOf("ASC", "ASC")))
        _indicesThreads.add(TableInfo.Index("index_threads_storage_tier", false, listOf("storage_tier"),
            listOf("ASC")))
        _indicesThreads.add(TableInfo.Index("index_threads_ng_evaluated_version", false,
            listOf("ng_evaluated_version"), listOf("ASC")))
        val _infoThreads: TableInfo = TableInfo("threads", _columnsThreads, _foreignKeysThreads,
            _indicesThreads)
        val _existingThreads: TableInfo = read(connection, "threads")
        if (!_infoThreads.equals(_existingThreads)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |threads(jp.zalvavo.core.database.v2.V2ThreadEntity).
              | Expected:
              |""".trimMargin() + _infoThreads + """
              |
              | Found:
              |""".trimMargin() + _existingThreads)
        }
        val _columnsThreadRoutes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsThreadRoutes.put("thread_route_key", TableInfo.Column("thread_route_key", "INTEGER",
            true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadRoutes.put("thread_key", TableInfo.Column("thread_key", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadRoutes.put("board_key", TableInfo.Column("board_key", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadRoutes.put("board_route_key", TableInfo.Column("board_route_key", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadRoutes.put("source_url", TableInfo.Column("source_url", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadRoutes.put("thread_list_page", TableInfo.Column("thread_list_page", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadRoutes.put("thread_list_order", TableInfo.Column("thread_list_order", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadRoutes.put("last_seen_at", TableInfo.Column("last_seen_at", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysThreadRoutes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Both of this table's composite keys list board_key, mirroring the shared-column rule in
        // the CREATE statement.
        _foreignKeysThreadRoutes.add(TableInfo.ForeignKey("threads", "CASCADE", "NO ACTION",
            listOf("thread_key", "board_key"), listOf("thread_key", "board_key")))
        _foreignKeysThreadRoutes.add(TableInfo.ForeignKey("board_routes", "CASCADE", "NO ACTION",
            listOf("board_route_key", "board_key"), listOf("board_route_key", "board_key")))
        val _indicesThreadRoutes: MutableSet<TableInfo.Index> = mutableSetOf()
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
          return RoomOpenDelegate.ValidationResult(false, """
              |thread_routes(jp.zalvavo.core.database.v2.V2ThreadRouteEntity).
              | Expected:
              |""".trimMargin() + _infoThreadRoutes + """
              |
              | Found:
              |""".trimMargin() + _existingThreadRoutes)
        }
        val _columnsThreadListEntries: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // This is the first column of the composite primary key, and its position 1 matches
        // PRIMARY KEY(list_board_route_key, thread_key).
        _columnsThreadListEntries.put("list_board_route_key",
            TableInfo.Column("list_board_route_key", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadListEntries.put("thread_key", TableInfo.Column("thread_key", "INTEGER", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadListEntries.put("thread_route_key",
            TableInfo.Column("thread_route_key", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadListEntries.put("page", TableInfo.Column("page", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadListEntries.put("list_order", TableInfo.Column("list_order", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadListEntries.put("last_seen_at", TableInfo.Column("last_seen_at", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysThreadListEntries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The local and referenced column names differ here. list_board_route_key maps to
        // board_routes.board_route_key by position within the two lists.
        _foreignKeysThreadListEntries.add(TableInfo.ForeignKey("board_routes", "CASCADE",
            "NO ACTION", listOf("list_board_route_key"), listOf("board_route_key")))
        _foreignKeysThreadListEntries.add(TableInfo.ForeignKey("thread_routes", "CASCADE",
            "NO ACTION", listOf("thread_route_key", "thread_key"), listOf("thread_route_key",
            "thread_key")))
        val _indicesThreadListEntries: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesThreadListEntries.add(TableInfo.Index("index_thread_list_entries_thread_route_key_thread_key",
            false, listOf("thread_route_key", "thread_key"), listOf("ASC", "ASC")))
        _indicesThreadListEntries.add(TableInfo.Index("index_thread_list_entries_list_board_route_key_page_list_order",
            false, listOf("list_board_route_key", "page", "list_order"), listOf("ASC", "ASC", "ASC")))
        val _infoThreadListEntries: TableInfo = TableInfo("thread_list_entries",
            _columnsThreadListEntries, _foreignKeysThreadListEntries, _indicesThreadListEntries)
        val _existingThreadListEntries: TableInfo = read(connection, "thread_list_entries")
        if (!_infoThreadListEntries.equals(_existingThreadListEntries)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |thread_list_entries(jp.zalvavo.core.database.v2.V2ThreadListEntry).
              | Expected:
              |""".trimMargin() + _infoThreadListEntries + """
              |
              | Found:
              |""".trimMargin() + _existingThreadListEntries)
        }
        val _columnsThreadLinks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsThreadLinks.put("thread_key", TableInfo.Column("thread_key", "INTEGER", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadLinks.put("relation_type", TableInfo.Column("relation_type", "TEXT", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadLinks.put("target_thread_key",
            TableInfo.Column("target_thread_key", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadLinks.put("target_source_thread_id",
            TableInfo.Column("target_source_thread_id", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadLinks.put("target_title", TableInfo.Column("target_title", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadLinks.put("target_source_url",
            TableInfo.Column("target_source_url", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysThreadLinks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysThreadLinks.add(TableInfo.ForeignKey("threads", "CASCADE", "NO ACTION",
            listOf("thread_key"), listOf("thread_key")))
        // The action string must read SET NULL exactly. The check would fail if the CREATE
        // statement used CASCADE for target_thread_key or dropped its nullability.
        _foreignKeysThreadLinks.add(TableInfo.ForeignKey("threads", "SET NULL", "NO ACTION",
            listOf("target_thread_key"), listOf("thread_key")))
        val _indicesThreadLinks: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesThreadLinks.add(TableInfo.Index("index_thread_links_target_thread_key", false,
            listOf("target_thread_key"), listOf("ASC")))
        val _infoThreadLinks: TableInfo = TableInfo("thread_links", _columnsThreadLinks,
            _foreignKeysThreadLinks, _indicesThreadLinks)
        val _existingThreadLinks: TableInfo = read(connection, "thread_links")
        if (!_infoThreadLinks.equals(_existingThreadLinks)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |thread_links(jp.zalvavo.core.database.v2.V2ThreadLinkEntity).
              | Expected:
              |""".trimMargin() + _infoThreadLinks + """
              |
              | Found:
              |""".trimMargin() + _existingThreadLinks)
        }
        val _columnsResponses: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsResponses.put("thread_key", TableInfo.Column("thread_key", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsResponses.put("response_no", TableInfo.Column("response_no", "INTEGER", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsResponses.put("author", TableInfo.Column("author", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsResponses.put("posted_at_raw", TableInfo.Column("posted_at_raw", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsResponses.put("body_raw", TableInfo.Column("body_raw", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsResponses.put("body_normalized", TableInfo.Column("body_normalized", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsResponses.put("is_deleted", TableInfo.Column("is_deleted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsResponses.put("source_page", TableInfo.Column("source_page", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsResponses.put("hidden_by_ng", TableInfo.Column("hidden_by_ng", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysResponses: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysResponses.add(TableInfo.ForeignKey("threads", "CASCADE", "NO ACTION",
            listOf("thread_key"), listOf("thread_key")))
        val _indicesResponses: MutableSet<TableInfo.Index> = mutableSetOf()
        // This index covers the same columns, in the same order, as the primary key. It is listed
        // because the CREATE statement declares it, and validation expects every declared index to
        // appear.
        _indicesResponses.add(TableInfo.Index("index_responses_thread_key_response_no", false,
            listOf("thread_key", "response_no"), listOf("ASC", "ASC")))
        val _infoResponses: TableInfo = TableInfo("responses", _columnsResponses,
            _foreignKeysResponses, _indicesResponses)
        val _existingResponses: TableInfo = read(connection, "responses")
        if (!_infoResponses.equals(_existingResponses)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |responses(jp.zalvavo.core.database.v2.V2ResponseEntity).
              | Expected:
              |""".trimMargin() + _infoResponses + """
              |
              | Found:
              |""".trimMargin() + _existingResponses)
        }
        val _columnsResponseAnchors: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsResponseAnchors.put("thread_key", TableInfo.Column("thread_key", "INTEGER", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsResponseAnchors.put("source_response_no",
            TableInfo.Column("source_response_no", "INTEGER", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsResponseAnchors.put("target_response_no",
            TableInfo.Column("target_response_no", "INTEGER", true, 3, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsResponseAnchors.put("anchor_text", TableInfo.Column("anchor_text", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysResponseAnchors: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysResponseAnchors.add(TableInfo.ForeignKey("threads", "CASCADE", "NO ACTION",
            listOf("thread_key"), listOf("thread_key")))
        val _indicesResponseAnchors: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesResponseAnchors.add(TableInfo.Index("index_response_anchors_thread_key_source_response_no",
            false, listOf("thread_key", "source_response_no"), listOf("ASC", "ASC")))
        _indicesResponseAnchors.add(TableInfo.Index("index_response_anchors_thread_key_target_response_no",
            false, listOf("thread_key", "target_response_no"), listOf("ASC", "ASC")))
        val _infoResponseAnchors: TableInfo = TableInfo("response_anchors",
            _columnsResponseAnchors, _foreignKeysResponseAnchors, _indicesResponseAnchors)
        val _existingResponseAnchors: TableInfo = read(connection, "response_anchors")
        if (!_infoResponseAnchors.equals(_existingResponseAnchors)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |response_anchors(jp.zalvavo.core.database.v2.V2ResponseAnchorEntity).
              | Expected:
              |""".trimMargin() + _infoResponseAnchors + """
              |
              | Found:
              |""".trimMargin() + _existingResponseAnchors)
        }
        val _columnsResponseMarks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsResponseMarks.put("thread_key", TableInfo.Column("thread_key", "INTEGER", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsResponseMarks.put("response_no", TableInfo.Column("response_no", "INTEGER", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsResponseMarks.put("color_token", TableInfo.Column("color_token", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsResponseMarks.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysResponseMarks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysResponseMarks.add(TableInfo.ForeignKey("threads", "CASCADE", "NO ACTION",
            listOf("thread_key"), listOf("thread_key")))
        // response_marks has no secondary indexes, so the expected set stays empty. An index
        // created only in createAllTables would make this check fail.
        val _indicesResponseMarks: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoResponseMarks: TableInfo = TableInfo("response_marks", _columnsResponseMarks,
            _foreignKeysResponseMarks, _indicesResponseMarks)
        val _existingResponseMarks: TableInfo = read(connection, "response_marks")
        if (!_infoResponseMarks.equals(_existingResponseMarks)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |response_marks(jp.zalvavo.core.database.v2.V2ResponseMarkEntity).
              | Expected:
              |""".trimMargin() + _infoResponseMarks + """
              |
              | Found:
              |""".trimMargin() + _existingResponseMarks)
        }
        val _columnsThreadHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsThreadHistory.put("thread_key", TableInfo.Column("thread_key", "INTEGER", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadHistory.put("thread_route_key",
            TableInfo.Column("thread_route_key", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadHistory.put("last_opened_at", TableInfo.Column("last_opened_at", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysThreadHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysThreadHistory.add(TableInfo.ForeignKey("threads", "CASCADE", "NO ACTION",
            listOf("thread_key"), listOf("thread_key")))
        // NO ACTION on delete means the referenced route cannot be deleted while history rows
        // point at it. Deleting the thread still clears both through their cascades.
        _foreignKeysThreadHistory.add(TableInfo.ForeignKey("thread_routes", "NO ACTION", "NO ACTION",
            listOf("thread_route_key", "thread_key"), listOf("thread_route_key", "thread_key")))
        val _indicesThreadHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesThreadHistory.add(TableInfo.Index("index_thread_history_thread_route_key_thread_key",
            false, listOf("thread_route_key", "thread_key"), listOf("ASC", "ASC")))
        _indicesThreadHistory.add(TableInfo.Index("index_thread_history_last_opened_at", false,
            listOf("last_opened_at"), listOf("ASC")))
        val _infoThreadHistory: TableInfo = TableInfo("thread_history", _columnsThreadHistory,
            _foreignKeysThreadHistory, _indicesThreadHistory)
        val _existingThreadHistory: TableInfo = read(connection, "thread_history")
        if (!_infoThreadHistory.equals(_existingThreadHistory)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |thread_history(jp.zalvavo.core.database.v2.V2ThreadHistoryEntity).
              | Expected:
              |""".trimMargin() + _infoThreadHistory + """
              |
              | Found:
              |""".trimMargin() + _existingThreadHistory)
        }
        val _columnsFavoriteThreadGroups: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFavoriteThreadGroups.put("favorite_group_key",
            TableInfo.Column("favorite_group_key", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteThreadGroups.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteThreadGroups.put("sort_order", TableInfo.Column("sort_order", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteThreadGroups.put("created_at", TableInfo.Column("created_at", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteThreadGroups.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFavoriteThreadGroups: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFavoriteThreadGroups: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFavoriteThreadGroups.add(TableInfo.Index("index_favorite_thread_groups_sort_order",
            true, listOf("sort_order"), listOf("ASC")))
        val _infoFavoriteThreadGroups: TableInfo = TableInfo("favorite_thread_groups",
            _columnsFavoriteThreadGroups, _foreignKeysFavoriteThreadGroups,
            _indicesFavoriteThreadGroups)
        val _existingFavoriteThreadGroups: TableInfo = read(connection, "favorite_thread_groups")
        if (!_infoFavoriteThreadGroups.equals(_existingFavoriteThreadGroups)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |favorite_thread_groups(jp.zalvavo.core.database.v2.V2FavoriteThreadGroupEntity).
              | Expected:
              |""".trimMargin() + _infoFavoriteThreadGroups + """
              |
              | Found:
              |""".trimMargin() + _existingFavoriteThreadGroups)
        }
        val _columnsFavoriteThreadGroupBoards: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFavoriteThreadGroupBoards.put("board_key", TableInfo.Column("board_key", "INTEGER",
            true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteThreadGroupBoards.put("favorite_group_key",
            TableInfo.Column("favorite_group_key", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteThreadGroupBoards.put("preferred_board_route_key",
            TableInfo.Column("preferred_board_route_key", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteThreadGroupBoards.put("assigned_at", TableInfo.Column("assigned_at", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFavoriteThreadGroupBoards: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysFavoriteThreadGroupBoards.add(TableInfo.ForeignKey("boards", "CASCADE",
            "NO ACTION", listOf("board_key"), listOf("board_key")))
        // Both actions are NO ACTION, so a group with assigned boards cannot be deleted until
        // those boards are moved or removed.
        _foreignKeysFavoriteThreadGroupBoards.add(TableInfo.ForeignKey("favorite_thread_groups",
            "NO ACTION", "NO ACTION", listOf("favorite_group_key"), listOf("favorite_group_key")))
        // Ties the preferred route to the same board through the (board_route_key, board_key)
        // parent key and blocks that route's deletion while it is referenced.
        _foreignKeysFavoriteThreadGroupBoards.add(TableInfo.ForeignKey("board_routes", "NO ACTION",
            "NO ACTION", listOf("preferred_board_route_key", "board_key"),
            listOf("board_route_key", "board_key")))
        val _indicesFavoriteThreadGroupBoards: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFavoriteThreadGroupBoards.add(TableInfo.Index("index_favorite_thread_group_boards_favorite_group_key",
            false, listOf("favorite_group_key"), listOf("ASC")))
        _indicesFavoriteThreadGroupBoards.add(TableInfo.Index("index_favorite_thread_group_boards_preferred_board_route_key_board_key",
            false, listOf("preferred_board_route_key", "board_key"), listOf("ASC", "ASC")))
        val _infoFavoriteThreadGroupBoards: TableInfo =
            TableInfo("favorite_thread_group_boards", _columnsFavoriteThreadGroupBoards,
            _foreignKeysFavoriteThreadGroupBoards, _indicesFavoriteThreadGroupBoards)
        val _existingFavoriteThreadGroupBoards: TableInfo =
            read(connection, "favorite_thread_group_boards")
        if (!_infoFavoriteThreadGroupBoards.equals(_existingFavoriteThreadGroupBoards)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |favorite_thread_group_boards(jp.zalvavo.core.database.v2.V2FavoriteThreadGroupBoardEntity).
              | Expected:
              |""".trimMargin() + _infoFavoriteThreadGroupBoards + """
              |
              | Found:
              |""".trimMargin() + _existingFavoriteThreadGroupBoards)
        }
        val _columnsFavoriteBoards: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFavoriteBoards.put("board_key", TableInfo.Column("board_key", "INTEGER", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteBoards.put("preferred_board_route_key",
            TableInfo.Column("preferred_board_route_key", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteBoards.put("added_at", TableInfo.Column("added_at", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFavoriteBoards: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysFavoriteBoards.add(TableInfo.ForeignKey("boards", "CASCADE", "NO ACTION",
            listOf("board_key"), listOf("board_key")))
        _foreignKeysFavoriteBoards.add(TableInfo.ForeignKey("board_routes", "NO ACTION", "NO ACTION",
            listOf("preferred_board_route_key", "board_key"), listOf("board_route_key",
            "board_key")))
        val _indicesFavoriteBoards: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFavoriteBoards.add(TableInfo.Index("index_favorite_boards_preferred_board_route_key_board_key",
            false, listOf("preferred_board_route_key", "board_key"), listOf("ASC", "ASC")))
        val _infoFavoriteBoards: TableInfo = TableInfo("favorite_boards", _columnsFavoriteBoards,
            _foreignKeysFavoriteBoards, _indicesFavoriteBoards)
        val _existingFavoriteBoards: TableInfo = read(connection, "favorite_boards")
        if (!_infoFavoriteBoards.equals(_existingFavoriteBoards)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |favorite_boards(jp.zalvavo.core.database.v2.V2FavoriteBoardEntity).
              | Expected:
              |""".trimMargin() + _infoFavoriteBoards + """
              |
              | Found:
              |""".trimMargin() + _existingFavoriteBoards)
        }
        val _columnsFavoriteThreads: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFavoriteThreads.put("thread_key", TableInfo.Column("thread_key", "INTEGER", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteThreads.put("preferred_thread_route_key",
            TableInfo.Column("preferred_thread_route_key", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteThreads.put("added_at", TableInfo.Column("added_at", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFavoriteThreads: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysFavoriteThreads.add(TableInfo.ForeignKey("threads", "CASCADE", "NO ACTION",
            listOf("thread_key"), listOf("thread_key")))
        _foreignKeysFavoriteThreads.add(TableInfo.ForeignKey("thread_routes", "NO ACTION",
            "NO ACTION", listOf("preferred_thread_route_key", "thread_key"), listOf("thread_route_key",
            "thread_key")))
        val _indicesFavoriteThreads: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFavoriteThreads.add(TableInfo.Index("index_favorite_threads_preferred_thread_route_key_thread_key",
            false, listOf("preferred_thread_route_key", "thread_key"), listOf("ASC", "ASC")))
        _indicesFavoriteThreads.add(TableInfo.Index("index_favorite_threads_added_at", false,
            listOf("added_at"), listOf("ASC")))
        val _infoFavoriteThreads: TableInfo = TableInfo("favorite_threads", _columnsFavoriteThreads,
            _foreignKeysFavoriteThreads, _indicesFavoriteThreads)
        val _existingFavoriteThreads: TableInfo = read(connection, "favorite_threads")
        if (!_infoFavoriteThreads.equals(_existingFavoriteThreads)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |favorite_threads(jp.zalvavo.core.database.v2.V2FavoriteThreadEntity).
              | Expected:
              |""".trimMargin() + _infoFavoriteThreads + """
              |
              | Found:
              |""".trimMargin() + _existingFavoriteThreads)
        }
        val _columnsThreadResponseBoundaries: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsThreadResponseBoundaries.put("thread_key", TableInfo.Column("thread_key", "INTEGER",
            true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadResponseBoundaries.put("last_acknowledged_response_no",
            TableInfo.Column("last_acknowledged_response_no", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadResponseBoundaries.put("updated_at", TableInfo.Column("updated_at", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysThreadResponseBoundaries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysThreadResponseBoundaries.add(TableInfo.ForeignKey("threads", "CASCADE",
            "NO ACTION", listOf("thread_key"), listOf("thread_key")))
        // This table has no indexes apart from its primary key, which TableInfo does not list as
        // an index.
        val _indicesThreadResponseBoundaries: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoThreadResponseBoundaries: TableInfo =
            TableInfo("thread_response_boundaries", _columnsThreadResponseBoundaries,
            _foreignKeysThreadResponseBoundaries, _indicesThreadResponseBoundaries)
        val _existingThreadResponseBoundaries: TableInfo =
            read(connection, "thread_response_boundaries")
        if (!_infoThreadResponseBoundaries.equals(_existingThreadResponseBoundaries)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |thread_response_boundaries(jp.zalvavo.core.database.v2.V2ThreadResponseBoundaryEntity).
              | Expected:
              |""".trimMargin() + _infoThreadResponseBoundaries + """
              |
              | Found:
              |""".trimMargin() + _existingThreadResponseBoundaries)
        }
        val _columnsThreadReaderPositions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsThreadReaderPositions.put("thread_key", TableInfo.Column("thread_key", "INTEGER",
            true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadReaderPositions.put("last_viewed_response_no",
            TableInfo.Column("last_viewed_response_no", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsThreadReaderPositions.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysThreadReaderPositions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysThreadReaderPositions.add(TableInfo.ForeignKey("threads", "CASCADE", "NO ACTION",
            listOf("thread_key"), listOf("thread_key")))
        val _indicesThreadReaderPositions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoThreadReaderPositions: TableInfo = TableInfo("thread_reader_positions",
            _columnsThreadReaderPositions, _foreignKeysThreadReaderPositions,
            _indicesThreadReaderPositions)
        val _existingThreadReaderPositions: TableInfo = read(connection,
            "thread_reader_positions")
        if (!_infoThreadReaderPositions.equals(_existingThreadReaderPositions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |thread_reader_positions(jp.zalvavo.core.database.v2.V2ThreadReaderPositionEntity).
              | Expected:
              |""".trimMargin() + _infoThreadReaderPositions + """
              |
              | Found:
              |""".trimMargin() + _existingThreadReaderPositions)
        }
        // Every column except the first three is nullable, matching the CREATE statement. Changing
        // any nullability in only one place breaks validation.
        val _columnsMigrationMeta: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMigrationMeta.put("singleton_id", TableInfo.Column("singleton_id", "INTEGER", true,
            1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMigrationMeta.put("generation", TableInfo.Column("generation", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMigrationMeta.put("state", TableInfo.Column("state", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMigrationMeta.put("source_schema_version",
            TableInfo.Column("source_schema_version", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMigrationMeta.put("migrated_by_version_code",
            TableInfo.Column("migrated_by_version_code", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMigrationMeta.put("started_at", TableInfo.Column("started_at", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMigrationMeta.put("completed_at", TableInfo.Column("completed_at", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMigrationMeta.put("source_logical_digest",
            TableInfo.Column("source_logical_digest", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMigrationMeta.put("target_logical_digest",
            TableInfo.Column("target_logical_digest", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMigrationMeta.put("legacy_deleted_at",
            TableInfo.Column("legacy_deleted_at", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMigrationMeta: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMigrationMeta: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMigrationMeta: TableInfo = TableInfo("migration_meta", _columnsMigrationMeta,
            _foreignKeysMigrationMeta, _indicesMigrationMeta)
        val _existingMigrationMeta: TableInfo = read(connection, "migration_meta")
        if (!_infoMigrationMeta.equals(_existingMigrationMeta)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |migration_meta(jp.zalvavo.core.database.v2.V2MigrationMetaEntity).
              | Expected:
              |""".trimMargin() + _infoMigrationMeta + """
              |
              | Found:
              |""".trimMargin() + _existingMigrationMeta)
        }
        val _columnsNgSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNgSettings.put("setting_id", TableInfo.Column("setting_id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNgSettings.put("current_ng_version", TableInfo.Column("current_ng_version",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNgSettings.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNgSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNgSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoNgSettings: TableInfo = TableInfo("ng_settings", _columnsNgSettings,
            _foreignKeysNgSettings, _indicesNgSettings)
        val _existingNgSettings: TableInfo = read(connection, "ng_settings")
        if (!_infoNgSettings.equals(_existingNgSettings)) {
          // The entity class named in this message lives in a different package from the other
          // entities. The text only affects the error message; the comparison depends solely on
          // the table shape.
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
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNgKeywords.put("keyword", TableInfo.Column("keyword", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNgKeywords.put("enabled", TableInfo.Column("enabled", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNgKeywords.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNgKeywords.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNgKeywords.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // The expected default `'literal'` includes the SQL quotes exactly as written in the
        // DEFAULT clause of ng_keywords. Changing the default in either place alone leads to a
        // mismatch.
        _columnsNgKeywords.put("match_type", TableInfo.Column("match_type", "TEXT", true, 0, "'literal'",
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNgKeywords: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNgKeywords: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesNgKeywords.add(TableInfo.Index("index_ng_keywords_keyword", false,
            listOf("keyword"), listOf("ASC")))
        _indicesNgKeywords.add(TableInfo.Index("index_ng_keywords_enabled_deleted", false,
            listOf("enabled", "deleted"), listOf("ASC", "ASC")))
        val _infoNgKeywords: TableInfo = TableInfo("ng_keywords", _columnsNgKeywords,
            _foreignKeysNgKeywords, _indicesNgKeywords)
        val _existingNgKeywords: TableInfo = read(connection, "ng_keywords")
        if (!_infoNgKeywords.equals(_existingNgKeywords)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |ng_keywords(jp.zalvavo.core.database.v2.V2NgKeywordEntity).
              | Expected:
              |""".trimMargin() + _infoNgKeywords + """
              |
              | Found:
              |""".trimMargin() + _existingNgKeywords)
        }
        // Reached only when all 22 tables match. Room then accepts the migrated file.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    // Room keeps the returned delegate and calls its hooks during each open, creation, migration
    // and validation.
    return _openDelegate
  }

  /**
   * Both maps are empty because the schema declares no FTS shadow tables and no views. Only the 22
   * names passed here can trigger refreshes of observed queries, so a new table must be added to
   * this list for its changes to be seen.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "areas", "board_sections",
        "boards", "board_routes", "board_placements", "threads", "thread_routes",
        "thread_list_entries", "thread_links", "responses", "response_anchors", "response_marks",
        "thread_history", "favorite_thread_groups", "favorite_thread_group_boards",
        "favorite_boards", "favorite_threads", "thread_response_boundaries",
        "thread_reader_positions", "migration_meta", "ng_settings", "ng_keywords")
  }

  /**
   * Deletes the rows of every table but keeps the schema and room_master_table. Passing true tells
   * Room that the schema uses foreign keys, so it relaxes their enforcement while deleting. In
   * this list favorite_thread_group_boards comes before favorite_thread_groups, which puts the
   * group's child before its parent.
   */
  public override fun clearAllTables() {
    super.performClear(true, "areas", "board_sections", "boards", "board_routes", "board_placements",
        "threads", "thread_routes", "thread_list_entries", "thread_links", "responses",
        "response_anchors", "response_marks", "thread_history", "favorite_thread_group_boards",
        "favorite_thread_groups", "favorite_boards", "favorite_threads",
        "thread_response_boundaries", "thread_reader_positions", "migration_meta", "ng_settings",
        "ng_keywords")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation needs. Room uses the map
   * to check that any converter instances those DAOs depend on were supplied to the builder.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Some implementations expose their converter list through a getter call and others through a
    // property, but each entry reads the list from that DAO's own implementation class.
    _typeConvertersMap.put(V2ImportDao::class, V2ImportDao_V2Database_Impl.getRequiredConverters())
    _typeConvertersMap.put(V2RuntimeCatalogDao::class, V2RuntimeCatalogDao_Impl.requiredConverters)
    _typeConvertersMap.put(V2RuntimeThreadDao::class, V2RuntimeThreadDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(V2ResponseMarkDao::class, V2ResponseMarkDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(V2RuntimeFavoriteDao::class,
        V2RuntimeFavoriteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(V2FavoriteGroupDao::class,
        V2FavoriteGroupDao_V2Database_Impl.requiredConverters)
    _typeConvertersMap.put(V2MigrationDao::class, V2MigrationDao_V2Database_Impl.getRequiredConverters())
    _typeConvertersMap.put(V2NgWordDao::class, V2NgWordDao_Impl.requiredConverters)
    return _typeConvertersMap
  }

  /**
   * Returns a new, empty set, so the builder does not need to supply any AutoMigrationSpec
   * instances.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No automatic migrations are declared for this database. Any step up to version 16 has to come
   * from Migration objects registered with the builder.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    // The specs map argument is not read. A fresh, empty list is returned on every call.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Reading `.value` builds the DAO on the first call and returns the cached instance afterwards.
   * Callers can therefore call importDao() repeatedly without creating new objects.
   */
  public override fun importDao(): V2ImportDao = _v2ImportDao.value

  public override fun catalogDao(): V2RuntimeCatalogDao = _v2RuntimeCatalogDao.value

  public override fun threadDao(): V2RuntimeThreadDao = _v2RuntimeThreadDao.value

  public override fun responseMarkDao(): V2ResponseMarkDao = _v2ResponseMarkDao.value

  public override fun favoriteDao(): V2RuntimeFavoriteDao = _v2RuntimeFavoriteDao.value

  public override fun favoriteGroupDao(): V2FavoriteGroupDao = _v2FavoriteGroupDao.value

  public override fun migrationDao(): V2MigrationDao = _v2MigrationDao.value

  /**
   * Returns the lazily built instance held in `_ngWordDao`, on the same once-only terms as the
   * other accessors.
   */
  public override fun ngWordDao(): V2NgWordDao = _ngWordDao.value
}
