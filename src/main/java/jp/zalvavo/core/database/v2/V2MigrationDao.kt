/*
 * Reads and advances the single migration_meta row (singleton_id 1) that tracks a migration's
 * state. markReady moves the row from 'importing' to 'ready'. markLegacyDeleted applies only once
 * the row is 'ready' and matches the given generation, version code and completion time, so the
 * two calls must come in that order.
 */
package jp.zalvavo.core.database.v2

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface V2MigrationDao {
    @Upsert
    suspend fun upsertMigrationMeta(meta: V2MigrationMetaEntity)

    @Query("SELECT * FROM migration_meta WHERE singleton_id = 1 LIMIT 1")
    suspend fun getMigrationMeta(): V2MigrationMetaEntity?

    /** Sets the legacy deletion time once, only for the matching ready migration. */
    @Query(
        """
        UPDATE migration_meta SET legacy_deleted_at = COALESCE(legacy_deleted_at, :deletedAt)
        WHERE singleton_id = 1 AND state = 'ready' AND generation = :generation
          AND migrated_by_version_code = :migratedByVersionCode AND completed_at = :completedAt
    """,
    )
    suspend fun markLegacyDeleted(
        generation: Int,
        migratedByVersionCode: Int,
        completedAt: Long,
        deletedAt: Long,
    ): Int

    @Query(
        """
        UPDATE migration_meta
        SET state = 'ready',
            completed_at = :completedAt,
            source_logical_digest = :sourceLogicalDigest,
            target_logical_digest = :targetLogicalDigest
        WHERE singleton_id = 1 AND state = 'importing'
        """,
    )
    /**
     * Returns the changed-row count; 0 means the row was not in 'importing' and nothing was
     * written.
     */
    suspend fun markReady(
        completedAt: Long,
        sourceLogicalDigest: String,
        targetLogicalDigest: String,
    ): Int
}
