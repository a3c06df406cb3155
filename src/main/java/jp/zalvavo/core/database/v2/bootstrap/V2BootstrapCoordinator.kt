/*
 * Brings the v2 database to a checked ready state at startup. `prepare` first classifies any
 * existing v2 file. It then reuses a ready target, deletes an unfinished one and rebuilds it,
 * creates an empty database when no legacy file exists, or imports schema 11 legacy data after a
 * free-space check. Each successful path ends in `openReadyTarget`, which reopens the target
 * through `openTarget` and checks `migration_meta`, the schema version and the logical digest.
 * When needed it also runs quick_check, the foreign key check and row counts. A SharedPreferences
 * flag keeps a pending deep validation alive across launches until one full check passes. Errors
 * other than cancellation become a `Failed` result whose message and retry flag depend on the
 * error text.
 */
package jp.zalvavo.core.database.v2.bootstrap

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.StatFs
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.File
import java.util.concurrent.CancellationException
import jp.zalvavo.core.database.v2.V2Database
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal fun SQLiteDatabase.pragmaLong(name: String): Long = rawQuery("PRAGMA $name", emptyArray()).use { cursor ->
    check(cursor.moveToFirst()) { "PRAGMA $name returned no rows" }
    cursor.getLong(0)
}

private fun SQLiteDatabase.pragmaText(name: String): String? = rawQuery("PRAGMA $name", emptyArray()).use { cursor ->
    if (cursor.moveToFirst()) cursor.getString(0) else null
}

private fun SupportSQLiteDatabase.pragmaText(name: String): String? = query("PRAGMA $name").use { cursor ->
    if (cursor.moveToFirst()) cursor.getString(0) else null
}

/**
 * `foreign_key_check` returns one row per violation, so the row count is the number of violations
 * and 0 means none.
 */
internal fun SupportSQLiteDatabase.foreignKeyViolationCount(): Long = query("PRAGMA foreign_key_check").use { cursor ->
    var count = 0L
    while (cursor.moveToNext()) count += 1L
    count
}

/**
 * Clamps to `Long.MAX_VALUE` instead of overflowing. It expects a positive multiplier. For
 * example, (`Long.MAX_VALUE` / 3 + 1) × 3 yields `Long.MAX_VALUE`.
 */
internal fun Long.saturatedMultiply(multiplier: Long): Long = if (this > Long.MAX_VALUE / multiplier) Long.MAX_VALUE else this * multiplier

/**
 * Rounds up to whole MiB: 0 gives 0, 1 byte gives 1, 1048576 gives 1 and 1048577 gives 2.
 */
internal fun Long.toDisplayMib(): Long = (this + (1024L * 1024L - 1L)) / (1024L * 1024L)

class V2BootstrapCoordinator(
    context: Context,
    private val migratedByVersionCode: Int,
    private val nowProvider: () -> Long = { System.currentTimeMillis() },
    private val openTarget: (Context) -> V2Database = V2Database::buildExisting,
) {
    private val appContext = context.applicationContext

    suspend fun prepare(
        onPhase: suspend (V2BootstrapPhase) -> Unit = {},
    ): V2BootstrapResult =
        withContext(Dispatchers.IO) {
            // Taken before the first phase, so the reported duration covers the whole preparation.
            val startedAt = nowProvider()
            try {
                onPhase(V2BootstrapPhase.Inspecting)
                prepareInternal(startedAt, onPhase)
            } catch (cause: CancellationException) {
                // Cancellation passes through unchanged. Every other throwable is turned into a
                // `Failed` result.
                throw cause
            } catch (cause: Throwable) {
                V2BootstrapResult.Failed(
                    userMessage = cause.toUserMessage(),
                    detail = "${cause::class.java.simpleName}: ${cause.message.orEmpty()}",
                    legacyDatabasePreserved = appContext.getDatabasePath("bs-viewer-v9.db").isFile,
                    retryable = cause.isRetryable(),
                )
            }
        }

    private suspend fun prepareInternal(
        startedAt: Long,
        onPhase: suspend (V2BootstrapPhase) -> Unit,
    ): V2BootstrapResult {
        val legacyPath = appContext.getDatabasePath("bs-viewer-v9.db")
        val targetPath = appContext.getDatabasePath("bs-viewer-v2.db")
        val current = inspectTarget(targetPath)
        when (current) {
            TargetState.Ready ->
                return openReadyTarget(V2BootstrapOutcome.AlreadyReady, legacyPath, startedAt, onPhase)

            TargetState.Importing,
            TargetState.Incomplete,
            -> {
                // An unfinished target is deleted only when the legacy file exists to rebuild it
                // from. A failed delete aborts before any import.
                check(legacyPath.isFile) { "未完成のv2 DBがありますが、再生成元の旧DBがありません" }
                check(appContext.deleteDatabase("bs-viewer-v2.db")) { "未完成のv2 DBを削除できません" }
            }

            // An unreadable target is never deleted, and this message marks the failure as not
            // retryable.
            TargetState.Unreadable -> error("既存のv2 DBを安全に判定できません。自動削除は行いません")
            TargetState.Missing -> Unit
        }

        // Without a legacy file this is a new install. Opening the writable database forces the
        // file to be created, and it is closed again before the normal reopen checks.
        if (!legacyPath.isFile) {
            onPhase(V2BootstrapPhase.CreatingTarget)
            V2Database.buildNewInstall(appContext, nowProvider).let { database ->
                try {
                    database.openHelper.writableDatabase
                } finally {
                    database.close()
                }
            }
            return openReadyTarget(V2BootstrapOutcome.NewInstall, legacyPath, startedAt, onPhase)
        }

        onPhase(V2BootstrapPhase.CheckingStorage)
        // Require at least three times the legacy DB size, never less than MIN_FREE_BYTES.
        val requiredBytes = databaseBytes(legacyPath)
            .let { bytes -> maxOf(MIN_FREE_BYTES, bytes.saturatedMultiply(3L)) }
        // Free space is measured on the legacy file's directory, falling back to `filesDir` when
        // it has no parent.
        val targetParent =
            legacyPath.parentFile?.absolutePath
                ?: appContext.filesDir.absolutePath
        val freeBytes = StatFs(targetParent).availableBytes
        // With a 40 MiB legacy set, the required space is max(128, 120) = 128 MiB. With 100 MiB it
        // is 300 MiB.
        if (freeBytes < requiredBytes) {
            error(
                "空き容量が不足しています。必要 " +
                    "${requiredBytes.toDisplayMib()} MiB、現在 ${freeBytes.toDisplayMib()} MiB",
            )
        }

        // The source is opened read-only and closed by `use` on every path, including failures.
        val source = openReadOnly(legacyPath)
        source.use {
            val legacyVersion = source.pragmaLong("user_version").toInt()
            check(legacyVersion == SUPPORTED_LEGACY_SCHEMA) {
                "旧DB schema $legacyVersion は未検証です。この評価版はschema ${SUPPORTED_LEGACY_SCHEMA}だけを移行します"
            }
            // Only the exact result "ok" counts as passing. Any other text, or no row, fails the
            // check.
            check(source.pragmaText("quick_check") == "ok") { "旧DBのquick_checkに失敗しました" }
            onPhase(V2BootstrapPhase.CreatingTarget)
            val target = V2Database.buildBootstrapTarget(
                appContext,
                legacyVersion,
                migratedByVersionCode,
                nowProvider,
            )
            try {
                target.openHelper.writableDatabase
                // The importer gets a single timestamp taken here and reports the digest, counts
                // and warnings used to verify the reopen.
                val importResult = V2Schema11Importer(source, target, nowProvider(), onPhase).import()
                // The target is closed before `openReadyTarget` opens it again through
                // `openTarget`.
                target.close()
                return openReadyTarget(
                    V2BootstrapOutcome.Migrated,
                    legacyPath,
                    startedAt,
                    onPhase,
                    expectedDigest = importResult.targetLogicalDigest,
                    expectedCounts = importResult.counts,
                    migrationWarnings = importResult.warnings,
                )
            } catch (cause: Throwable) {
                // Closed only if still open, then rethrown. A leftover file whose `migration_meta`
                // state is not "ready" is classified as Importing or Incomplete next time and
                // deleted.
                if (target.isOpen) target.close()
                throw cause
            }
        }
    }

    private suspend fun openReadyTarget(
        outcome: V2BootstrapOutcome,
        legacyPath: File,
        startedAt: Long,
        onPhase: suspend (V2BootstrapPhase) -> Unit,
        expectedDigest: String? = null,
        expectedCounts: V2BootstrapCounts? = null,
        migrationWarnings: List<String> = emptyList(),
    ): V2BootstrapResult.Ready {
        onPhase(V2BootstrapPhase.Reopening)
        // The version is read before openTarget opens the file, because the check further down
        // expects V2Database.SCHEMA_VERSION once opened.
        val beforeVersion =
            if (outcome == V2BootstrapOutcome.AlreadyReady) {
                // Only an existing ready target has a previous version to compare. Fresh builds
                // leave it null.
                openReadOnly(appContext.getDatabasePath("bs-viewer-v2.db")).use {
                    it.pragmaLong("user_version").toInt()
                }
            } else {
                null
            }
        val markerStore =
            appContext.getSharedPreferences(
                "v2-bootstrap-validation",
                Context.MODE_PRIVATE,
            )
        val schemaChanged = beforeVersion != null && beforeVersion != V2Database.SCHEMA_VERSION
        // The marker is committed before opening. If the open or the checks fail, the next launch
        // still runs deep validation even though the version then matches.
        if (schemaChanged) {
            check(
                markerStore.edit().putBoolean("pending-schema-validation", true).commit(),
            ) { "DB構造更新の検証予約を保存できません" }
        }
        val pending = markerStore.getBoolean("pending-schema-validation", false)
        // Full integrity checks run after a fresh build, a schema change or an unfinished earlier validation.
        val needsDeepValidation =
            outcome != V2BootstrapOutcome.AlreadyReady || schemaChanged || pending

        val database = openTarget(appContext)
        // Tracks whether the success path already closed the database, so the `finally` block
        // closes it only once.
        var closed = false
        try {
            val database0 = database.openHelper.writableDatabase
            val meta = database.migrationDao().getMigrationMeta()
                ?: error("migration_metaがありません")
            check(meta.state == "ready") { "v2 DBはreadyではありません" }
            check(meta.generation == 2) { "v2 generationが一致しません" }
            check(database0.version == V2Database.SCHEMA_VERSION) { "v2 schemaが一致しません" }
            // A ready target must record both a completion time and a non-blank target digest.
            check(meta.completedAt != null && !meta.targetLogicalDigest.isNullOrBlank()) {
                "移行完了情報が不足しています"
            }
            val storedDigest =
                if (outcome == V2BootstrapOutcome.AlreadyReady) {
                    meta.targetLogicalDigest ?: error("移行時のlogical digestがありません")
                } else {
                    V2LogicalDigest.target(database0).also { calculated ->
                        check(meta.targetLogicalDigest == calculated) {
                            "保存されたlogical digestと移行直後のv2 DBが一致しません"
                        }
                    }
                }
            // Only the import path supplies an expected digest, so only a migration compares the
            // digest from before closing with the one after reopening.
            expectedDigest?.let { expected ->
                check(expected == storedDigest) { "再オープン後にlogical digestが変化しました" }
            }

            val counts =
                if (needsDeepValidation) {
                    check(database0.pragmaText("quick_check") == "ok") {
                        "v2 DBのquick_checkに失敗しました"
                    }
                    check(database0.foreignKeyViolationCount() == 0L) {
                        "v2 DBに外部キー違反があります"
                    }
                    readCounts(database0)
                } else {
                    null
                }
            expectedCounts?.let { expected ->
                check(expected == counts) { "再オープン後に件数が変化しました" }
            }
            if (needsDeepValidation) {
                // The pending marker is cleared only after quick_check, the foreign key check and
                // the count comparison have all passed.
                check(markerStore.edit().remove("pending-schema-validation").commit()) {
                    "DB構造更新の検証完了を保存できません"
                }
            }

            val targetPath = appContext.getDatabasePath("bs-viewer-v2.db")
            val legacyFileExists = legacyPath.isFile
            // Sizes include the -wal and -shm side files. A missing legacy file reports 0.
            val sourceBytes = databaseBytes(legacyPath)
            val targetBytes = databaseBytes(targetPath)
            val report = V2BootstrapReport(
                outcome = outcome,
                databaseName = "bs-viewer-v2.db",
                schemaVersion = V2Database.SCHEMA_VERSION,
                sourceSchemaVersion = meta.sourceSchemaVersion,
                sourceLogicalDigest = meta.sourceLogicalDigest,
                targetLogicalDigest = storedDigest,
                counts = counts,
                legacyDatabasePreserved = legacyFileExists,
                legacyBytes = sourceBytes,
                targetBytes = targetBytes,
                durationMillis = (nowProvider() - startedAt).coerceAtLeast(0L),
                warnings = migrationWarnings,
            )
            val ready = V2BootstrapResult.Ready(report)
            database.close()
            closed = true
            return ready
        } finally {
            if (!closed) database.close()
        }
    }

    // Opens the file read-only and never modifies it. A missing `migration_meta` table, a missing
    // row or an unknown state counts as Incomplete. Any exception while reading counts as
    // Unreadable.
    private fun inspectTarget(path: File): TargetState {
        if (!path.isFile) return TargetState.Missing
        return try {
            openReadOnly(path).use { database ->
                val hasMigrationMeta =
                    database.rawQuery(
                        "SELECT 1 FROM sqlite_master " +
                            "WHERE type='table' AND name='migration_meta' LIMIT 1",
                        emptyArray(),
                    ).use { it.moveToFirst() }
                if (!hasMigrationMeta) {
                    TargetState.Incomplete
                } else {
                    val state =
                        database.rawQuery(
                            "SELECT state FROM migration_meta WHERE singleton_id=1 LIMIT 1",
                            emptyArray(),
                        ).use { cursor ->
                            if (cursor.moveToFirst()) cursor.getString(0) else null
                        }
                    when (state) {
                        "ready" -> TargetState.Ready
                        "importing" -> TargetState.Importing
                        else -> TargetState.Incomplete
                    }
                }
            }
        } catch (cause: Throwable) {
            TargetState.Unreadable
        }
    }

    private fun openReadOnly(path: File): SQLiteDatabase =
        SQLiteDatabase.openDatabase(
            path.absolutePath,
            null,
            SQLiteDatabase.OPEN_READONLY or SQLiteDatabase.NO_LOCALIZED_COLLATORS,
        )

    // Returns 0 when the main file is missing, even if side files remain.
    private fun databaseBytes(path: File): Long {
        if (!path.isFile) return 0L
        return listOf(path, File("${path.path}-wal"), File("${path.path}-shm"))
            .sumOf { if (it.isFile) it.length() else 0L }
    }

    // Only messages containing one of these markers are shown as they are. Everything else becomes
    // a generic message.
    private fun Throwable.toUserMessage(): String =
        when {
            message?.contains("空き容量") == true -> message.orEmpty()
            message?.contains("未検証") == true -> message.orEmpty()
            message?.contains("海外placeholder") == true -> message.orEmpty()
            else -> "v2 DBへの移行に失敗しました。旧DBは変更していません"
        }

    // Not retryable when the message matches one of these fragments. The fragments cover the
    // unsupported legacy schema, the missing legacy source for rebuilding, the unreadable target
    // and the stored digest mismatch.
    private fun Throwable.isRetryable(): Boolean {
        val text = message.orEmpty()
        return !listOf(
            "未検証",
            "海外placeholder",
            "再生成元の旧DBがありません",
            "安全に判定できません",
            "保存されたlogical digest",
        ).any(text::contains)
    }

    private enum class TargetState {
        Missing,
        Importing,
        Ready,
        Incomplete,
        Unreadable,
    }

    private companion object {
        /**
         * The 128 MiB floor on required free space, used even for a small legacy file.
         */
        const val MIN_FREE_BYTES = 128L * 1024L * 1024L
        /**
         * The only legacy `user_version` this code imports.
         */
        const val SUPPORTED_LEGACY_SCHEMA = 11
    }
}
