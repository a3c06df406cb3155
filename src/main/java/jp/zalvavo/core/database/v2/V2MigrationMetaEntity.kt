package jp.zalvavo.core.database.v2

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** migration の状態を保持する単一行。 */
@Entity(tableName = "migration_meta")
data class V2MigrationMetaEntity(
  @PrimaryKey @ColumnInfo(name = "singleton_id") val singletonId: Int = 1,
  @ColumnInfo(name = "generation") val generation: Int = 2,
  @ColumnInfo(name = "state") val state: String,
  @ColumnInfo(name = "source_schema_version") val sourceSchemaVersion: Int? = null,
  @ColumnInfo(name = "migrated_by_version_code") val migratedByVersionCode: Int? = null,
  @ColumnInfo(name = "started_at") val startedAt: Long? = null,
  @ColumnInfo(name = "completed_at") val completedAt: Long? = null,
  @ColumnInfo(name = "source_logical_digest") val sourceLogicalDigest: String? = null,
  @ColumnInfo(name = "target_logical_digest") val targetLogicalDigest: String? = null,
  /** legacy DB 削除成功時刻。 */
  @ColumnInfo(name = "legacy_deleted_at") val legacyDeletedAt: Long? = null,
)
