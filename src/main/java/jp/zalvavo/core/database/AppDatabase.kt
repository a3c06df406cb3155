/*
 * Declares the Room database with its eleven entity tables and four DAOs, and builds it with a
 * chain of hand-written migrations. Each migration runs raw SQL so that an older file ends up with
 * the tables, columns and indices that Room expects at version 11. A file at version 8 runs 8→9,
 * 9→10 and 10→11 in that order on first open.
 */
package jp.zalvavo.core.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Raising version requires adding a matching Migration to build(); exportSchema = false means no
 * schema JSON is written at compile time.
 */
@Database(
    entities = [
        AreaEntity::class,
        BoardCategoryEntity::class,
        BoardEntity::class,
        BoardPlacementEntity::class,
        ThreadEntity::class,
        ResponseEntity::class,
        ResponseAnchorEntity::class,
        FavoriteThreadStateEntity::class,
        ThreadHistoryEntity::class,
        NgKeywordEntity::class,
        NgSettingsEntity::class,
    ],
    version = 11,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun catalogDao(): CatalogDao
    abstract fun threadDao(): ThreadDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun ngWordDao(): NgWordDao

    companion object {
        /**
         * Room opens the file by this name, so changing it makes the app start with a new, empty
         * database.
         */
        const val DATABASE_NAME = "bs-viewer-v9.db"

        /**
         * The added column is nullable with no default, so every existing board row gets NULL.
         */
        private val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    """
                    ALTER TABLE boards
                    ADD COLUMN last_favorite_refreshed_at INTEGER
                    """.trimIndent(),
                )
            }
        }

        /**
         * Creates board_placements and copies each board's placement from boards. Deleting a
         * board, or its area/category pair, cascades to its placement rows.
         */
        private val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `board_placements` (
                        `area_id` TEXT NOT NULL,
                        `category_id` TEXT NOT NULL,
                        `board_id` TEXT NOT NULL,
                        `sort_order` INTEGER NOT NULL,
                        `last_fetched_at` INTEGER,
                        PRIMARY KEY(`area_id`, `category_id`, `board_id`),
                        FOREIGN KEY(`area_id`, `category_id`) REFERENCES `board_categories`(`area_id`, `category_id`) ON UPDATE NO ACTION ON DELETE CASCADE,
                        FOREIGN KEY(`board_id`) REFERENCES `boards`(`board_id`) ON UPDATE NO ACTION ON DELETE CASCADE
                    )
                    """.trimIndent(),
                )
                // These index names and columns must match what Room derives from the entity, or
                // Room's schema check after migration fails.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_board_placements_board_id` ON `board_placements` (`board_id`)")
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_board_placements_area_id_category_id` ON `board_placements` (`area_id`, `category_id`)")
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_board_placements_area_id_last_fetched_at` ON `board_placements` (`area_id`, `last_fetched_at`)")
                // Runs after the table exists. OR IGNORE skips any row whose (area_id,
                // category_id, board_id) key already exists instead of aborting the migration.
                database.execSQL(
                    """
                    INSERT OR IGNORE INTO board_placements(area_id, category_id, board_id, sort_order, last_fetched_at)
                    SELECT area_id, category_id, board_id, sort_order, last_fetched_at
                    FROM boards
                    """.trimIndent(),
                )
            }
        }

        /**
         * Adds NG-filter state: a per-thread evaluated version, a per-response hidden flag, a
         * settings table and a keyword table.
         */
        private val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite only allows ADD COLUMN with NOT NULL when a default is given, so every
                // existing thread starts at version 0.
                database.execSQL("ALTER TABLE threads ADD COLUMN ng_evaluated_version INTEGER NOT NULL DEFAULT 0")
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_threads_ng_evaluated_version` ON `threads` (`ng_evaluated_version`)")
                database.execSQL("ALTER TABLE responses ADD COLUMN hidden_by_ng INTEGER NOT NULL DEFAULT 0")
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `ng_settings` (
                        `setting_id` INTEGER NOT NULL,
                        `current_ng_version` INTEGER NOT NULL,
                        `updated_at` INTEGER NOT NULL,
                        PRIMARY KEY(`setting_id`)
                    )
                    """.trimIndent(),
                )
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `ng_keywords` (
                        `keyword_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `keyword` TEXT NOT NULL,
                        `enabled` INTEGER NOT NULL,
                        `deleted` INTEGER NOT NULL,
                        `created_at` INTEGER NOT NULL,
                        `updated_at` INTEGER NOT NULL
                    )
                    """.trimIndent(),
                )
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_ng_keywords_keyword` ON `ng_keywords` (`keyword`)")
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_ng_keywords_enabled_deleted` ON `ng_keywords` (`enabled`, `deleted`)")
                // Seeds the single settings row with id 1 and version 0; OR IGNORE leaves an
                // existing row untouched.
                database.execSQL("INSERT OR IGNORE INTO ng_settings(setting_id, current_ng_version, updated_at) VALUES(1, 0, 0)")
            }
        }

        /**
         * Only paths starting at version 8 are registered, so opening a file older than 8 has no
         * migration path and fails when the database is first opened.
         */
        fun build(context: Context): AppDatabase {
            return Room.databaseBuilder(
                context,
                AppDatabase::class.java,
                DATABASE_NAME,
            )
                .addMigrations(
                    MIGRATION_8_9,
                    MIGRATION_9_10,
                    MIGRATION_10_11,
                )
                .build()
        }
    }
}
