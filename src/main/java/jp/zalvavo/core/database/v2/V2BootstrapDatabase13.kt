/*
 * Abstract Room database base exposing the favorite-group, import and migration DAOs.
 */
package jp.zalvavo.core.database.v2

import androidx.room.RoomDatabase

abstract class V2BootstrapDatabase13 : RoomDatabase() {
    abstract fun favoriteGroupDao(): V2FavoriteGroupDao
    abstract fun importDao(): V2ImportDao
    abstract fun migrationDao(): V2MigrationDao
}
