/*
 * Room-backed data access for the single-row `migration_meta` table, which records the progress of
 * a database migration. Writes go through an upsert adapter that pairs an INSERT with an UPDATE
 * keyed on `singleton_id`, and `getMigrationMeta` reads back only the row whose key is 1. Two
 * guarded UPDATEs move that row forward. `markReady` takes it from 'importing' to 'ready' and
 * stores the completion time and both digests. `markLegacyDeleted` then stamps the deletion time,
 * but only while the row is 'ready' and still matches the given generation, version code and
 * completion time, so it must run after `markReady`. Both return the changed-row count, which
 * tells the caller whether its guard matched.
 */
package jp.zalvavo.core.database.v2

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "ktlint:standard:no-multi-spaces")
public class V2MigrationDao_V2Database_Impl(
  __db: RoomDatabase,
) : V2MigrationDao {
  /**
   * Database every call runs against through `performSuspending`.
   */
  private val __db: RoomDatabase

  /**
   * The insert adapter is tried first, and when the primary key already exists the update adapter
   * rewrites that row, so one call either creates or replaces the singleton row.
   */
  private val __upsertAdapterOfV2MigrationMetaEntity: EntityUpsertAdapter<V2MigrationMetaEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfV2MigrationMetaEntity = EntityUpsertAdapter<V2MigrationMetaEntity>(object : EntityInsertAdapter<V2MigrationMetaEntity>() {
      // The ten placeholders follow the column list in order, and the `bind` below fills them by
      // the same 1-based positions.
      protected override fun createQuery(): String = "INSERT INTO `migration_meta` (`singleton_id`,`generation`,`state`,`source_schema_version`,`migrated_by_version_code`,`started_at`,`completed_at`,`source_logical_digest`,`target_logical_digest`,`legacy_deleted_at`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: V2MigrationMetaEntity) {
        statement.bindLong(1, entity.singletonId.toLong())
        statement.bindLong(2, entity.generation.toLong())
        statement.bindText(3, entity.state)
        // Each nullable property binds SQL NULL when it is null instead of a default value, so a
        // later read returns null again rather than 0 or an empty string.
        val _tmpSourceSchemaVersion: Int? = entity.sourceSchemaVersion
        if (_tmpSourceSchemaVersion == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpSourceSchemaVersion.toLong())
        }
        val _tmpMigratedByVersionCode: Int? = entity.migratedByVersionCode
        if (_tmpMigratedByVersionCode == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpMigratedByVersionCode.toLong())
        }
        val _tmpStartedAt: Long? = entity.startedAt
        if (_tmpStartedAt == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpStartedAt)
        }
        val _tmpCompletedAt: Long? = entity.completedAt
        if (_tmpCompletedAt == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpCompletedAt)
        }
        val _tmpSourceLogicalDigest: String? = entity.sourceLogicalDigest
        if (_tmpSourceLogicalDigest == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpSourceLogicalDigest)
        }
        val _tmpTargetLogicalDigest: String? = entity.targetLogicalDigest
        if (_tmpTargetLogicalDigest == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpTargetLogicalDigest)
        }
        val _tmpLegacyDeletedAt: Long? = entity.legacyDeletedAt
        if (_tmpLegacyDeletedAt == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpLegacyDeletedAt)
        }
      }
    }
    , object : EntityDeleteOrUpdateAdapter<V2MigrationMetaEntity>() {
      // Placeholders 1–10 set every column, and the eleventh feeds the WHERE clause, so only the
      // row with the same primary key is rewritten.
      protected override fun createQuery(): String = "UPDATE `migration_meta` SET `singleton_id` = ?,`generation` = ?,`state` = ?,`source_schema_version` = ?,`migrated_by_version_code` = ?,`started_at` = ?,`completed_at` = ?,`source_logical_digest` = ?,`target_logical_digest` = ?,`legacy_deleted_at` = ? WHERE `singleton_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: V2MigrationMetaEntity) {
        statement.bindLong(1, entity.singletonId.toLong())
        statement.bindLong(2, entity.generation.toLong())
        statement.bindText(3, entity.state)
        val _tmpSourceSchemaVersion: Int? = entity.sourceSchemaVersion
        if (_tmpSourceSchemaVersion == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpSourceSchemaVersion.toLong())
        }
        val _tmpMigratedByVersionCode: Int? = entity.migratedByVersionCode
        if (_tmpMigratedByVersionCode == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpMigratedByVersionCode.toLong())
        }
        val _tmpStartedAt: Long? = entity.startedAt
        if (_tmpStartedAt == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpStartedAt)
        }
        val _tmpCompletedAt: Long? = entity.completedAt
        if (_tmpCompletedAt == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpCompletedAt)
        }
        val _tmpSourceLogicalDigest: String? = entity.sourceLogicalDigest
        if (_tmpSourceLogicalDigest == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpSourceLogicalDigest)
        }
        val _tmpTargetLogicalDigest: String? = entity.targetLogicalDigest
        if (_tmpTargetLogicalDigest == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpTargetLogicalDigest)
        }
        val _tmpLegacyDeletedAt: Long? = entity.legacyDeletedAt
        if (_tmpLegacyDeletedAt == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpLegacyDeletedAt)
        }
        // Binding the entity's own `singletonId` here and at position 1 leaves the key unchanged
        // while every other column is replaced.
        statement.bindLong(11, entity.singletonId.toLong())
      }
    }
    )
  }

  public override suspend fun upsertMigrationMeta(meta: V2MigrationMetaEntity) {
    // The flags run this as a writable connection inside a transaction, so the insert attempt and
    // any fallback update commit together.
    performSuspending(__db, false, true) { _connection ->
      __upsertAdapterOfV2MigrationMetaEntity.upsert(_connection, meta)
    }
  }

  public override suspend fun getMigrationMeta(): V2MigrationMetaEntity? {
    // The key is fixed at 1 in the query, so a row stored under any other `singleton_id` is never
    // returned here.
    val _sql: String = "SELECT `migration_meta`.`singleton_id` AS `singleton_id`, `migration_meta`.`generation` AS `generation`, `migration_meta`.`state` AS `state`, `migration_meta`.`source_schema_version` AS `source_schema_version`, `migration_meta`.`migrated_by_version_code` AS `migrated_by_version_code`, `migration_meta`.`started_at` AS `started_at`, `migration_meta`.`completed_at` AS `completed_at`, `migration_meta`.`source_logical_digest` AS `source_logical_digest`, `migration_meta`.`target_logical_digest` AS `target_logical_digest`, `migration_meta`.`legacy_deleted_at` AS `legacy_deleted_at` FROM migration_meta WHERE singleton_id = 1 LIMIT 1"
    // Opens a read-only connection without a transaction, since this is a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // These fixed positions match the column order of the SELECT above, so reordering that
        // list means renumbering these.
        val _columnIndexOfSingletonId: Int = 0
        val _columnIndexOfGeneration: Int = 1
        val _columnIndexOfState: Int = 2
        val _columnIndexOfSourceSchemaVersion: Int = 3
        val _columnIndexOfMigratedByVersionCode: Int = 4
        val _columnIndexOfStartedAt: Int = 5
        val _columnIndexOfCompletedAt: Int = 6
        val _columnIndexOfSourceLogicalDigest: Int = 7
        val _columnIndexOfTargetLogicalDigest: Int = 8
        val _columnIndexOfLegacyDeletedAt: Int = 9
        val _result: V2MigrationMetaEntity?
        if (_stmt.step()) {
          val _tmpSingletonId: Int
          // Integer columns are read as Long and narrowed to the entity's Int fields.
          _tmpSingletonId = _stmt.getLong(_columnIndexOfSingletonId).toInt()
          val _tmpGeneration: Int
          _tmpGeneration = _stmt.getLong(_columnIndexOfGeneration).toInt()
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpSourceSchemaVersion: Int?
          if (_stmt.isNull(_columnIndexOfSourceSchemaVersion)) {
            _tmpSourceSchemaVersion = null
          } else {
            _tmpSourceSchemaVersion = _stmt.getLong(_columnIndexOfSourceSchemaVersion).toInt()
          }
          val _tmpMigratedByVersionCode: Int?
          if (_stmt.isNull(_columnIndexOfMigratedByVersionCode)) {
            _tmpMigratedByVersionCode = null
          } else {
            _tmpMigratedByVersionCode = _stmt.getLong(_columnIndexOfMigratedByVersionCode).toInt()
          }
          val _tmpStartedAt: Long?
          if (_stmt.isNull(_columnIndexOfStartedAt)) {
            _tmpStartedAt = null
          } else {
            _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          }
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpSourceLogicalDigest: String?
          if (_stmt.isNull(_columnIndexOfSourceLogicalDigest)) {
            _tmpSourceLogicalDigest = null
          } else {
            _tmpSourceLogicalDigest = _stmt.getText(_columnIndexOfSourceLogicalDigest)
          }
          val _tmpTargetLogicalDigest: String?
          if (_stmt.isNull(_columnIndexOfTargetLogicalDigest)) {
            _tmpTargetLogicalDigest = null
          } else {
            _tmpTargetLogicalDigest = _stmt.getText(_columnIndexOfTargetLogicalDigest)
          }
          val _tmpLegacyDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfLegacyDeletedAt)) {
            _tmpLegacyDeletedAt = null
          } else {
            _tmpLegacyDeletedAt = _stmt.getLong(_columnIndexOfLegacyDeletedAt)
          }
          _result =
              V2MigrationMetaEntity(_tmpSingletonId,_tmpGeneration,_tmpState,_tmpSourceSchemaVersion,_tmpMigratedByVersionCode,_tmpStartedAt,_tmpCompletedAt,_tmpSourceLogicalDigest,_tmpTargetLogicalDigest,_tmpLegacyDeletedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        // The statement is closed even if reading a column throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun markLegacyDeleted(
    generation: Int,
    migratedByVersionCode: Int,
    completedAt: Long,
    deletedAt: Long,
  ): Int {
    // COALESCE keeps any earlier timestamp, so only the first successful call records its time.
    // For example, with `legacy_deleted_at` = 100 a call passing 200 leaves 100 in place, yet the
    // row still counts as changed and the method returns 1.
    val _sql: String = "\n" +
        "        UPDATE migration_meta SET legacy_deleted_at = COALESCE(legacy_deleted_at, ?)\n" +
        "        WHERE singleton_id = 1 AND state = 'ready' AND generation = ?\n" +
        "          AND migrated_by_version_code = ? AND completed_at = ?\n" +
        "    "
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The bind order follows the placeholders: the SET value first, then the three WHERE
        // guards.
        _stmt.bindLong(_argIndex, deletedAt)
        _argIndex = 2
        _stmt.bindLong(_argIndex, generation.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, migratedByVersionCode.toLong())
        _argIndex = 4
        _stmt.bindLong(_argIndex, completedAt)
        _stmt.step()
        // Returns 1 when the row with key 1 passed every guard and 0 when it is absent, not
        // 'ready', or differs in generation, version code or completion time.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markReady(
    completedAt: Long,
    sourceLogicalDigest: String,
    targetLogicalDigest: String,
  ): Int {
    // The `state = 'importing'` guard makes this a one-way step. A second call finds the row
    // already 'ready' and changes nothing. Generation and version code are left as they are, so
    // they must already be stored by an upsert.
    val _sql: String = "\n" +
        "        UPDATE migration_meta\n" +
        "        SET state = 'ready',\n" +
        "            completed_at = ?,\n" +
        "            source_logical_digest = ?,\n" +
        "            target_logical_digest = ?\n" +
        "        WHERE singleton_id = 1 AND state = 'importing'\n" +
        "        "
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, completedAt)
        _argIndex = 2
        _stmt.bindText(_argIndex, sourceLogicalDigest)
        _argIndex = 3
        _stmt.bindText(_argIndex, targetLogicalDigest)
        _stmt.step()
        // A result of 0 means there was no row with key 1 or it was not in 'importing'.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The entity's columns use only Int, Long and String, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
