/*
 * Resets the evaluation build's database files once, before the regular V2 bootstrap runs, and
 * records each step in a persisted journal. A preflight checks the schema-11 legacy database, and
 * the file identities and source digest are saved as PendingReset. The target files are then
 * deleted and ResetCompleted is written. Once the coordinator reports Ready, the journal moves to
 * MigrationReady with a generation fingerprint of the new database. Later starts compare the
 * journal with the files on disk and fail without deleting again when they disagree. Injected
 * lambdas stand in for free-space lookup, deletion and checkpoints.
 */
package jp.zalvavo.core.database.v2.bootstrap

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.StatFs
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import android.util.Log
import java.io.File
import jp.zalvavo.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Every durable step reports to checkpoint: "before:<phase>" and "after:<phase>" around each
 * journal write, and "deleted:<name>" after each file removal.
 */
class EvalV2Rebootstrap(
    context: Context,
    private val versionCode: Int,
    private val campaignVersion: Int = context.resources.getInteger(
        R.integer.eval_rebootstrap_campaign_version
    ),
    private val availableBytes: (File) -> Long = { StatFs(it.absolutePath).availableBytes },
    private val deleteFile: (File) -> Boolean = File::delete,
    private val checkpoint: (String) -> Unit = {},
    private val manualRequest: MigrationEvaluationRequest? = null
) {
    private val appContext = context.applicationContext
    // A manual request always enables the reset; otherwise the package name must match and the
    // resource campaign version must equal CAMPAIGN_VERSION.
    private val enabled: Boolean
        get() = manualRequest != null ||
            (appContext.packageName == "jp.zalvavo.eval" &&
                this.campaignVersion == CAMPAIGN_VERSION)
    private val firstVersion: Int get() = manualRequest?.versionCode ?: CAMPAIGN_VERSION
    private val campaignId: String get() = manualRequest?.campaignId ?: CAMPAIGN_ID
    // Each access builds a new store object, so every read goes back to the journal in
    // noBackupFilesDir rather than to a cached copy.
    private val store: EvalRebootstrapStateStore
        get() = manualRequest?.journal(appContext.noBackupFilesDir)
            ?: EvalRebootstrapStateStore(appContext.noBackupFilesDir)

    suspend fun bootstrap(
        useExistingData: Boolean = false,
        onPhase: suspend (V2BootstrapPhase) -> Unit = {}
    ): V2BootstrapResult = withContext(Dispatchers.IO) {
        // The mutex lives in the companion object, so all instances in the process share it and
        // reset steps from two callers cannot interleave.
        startupMutex.withLock {
            try {
                // The existing-data path skips the reset and never advances the journal, and it is
                // allowed only when canContinueWithExistingData finds a finished database and no
                // journal.
                if (useExistingData) {
                    check(canContinueWithExistingData()) {
                        "既存データを安全に開けません。再移行の状態を確認してください"
                    }
                    Log.i(LOG_TAG, "$campaignId: not started; existing ready DB requested")
                } else prepareInternal(onPhase)
                V2BootstrapCoordinator(appContext, versionCode).prepare(onPhase).also {
                    if (it is V2BootstrapResult.Ready && !useExistingData) migrationReadyInternal()
                }
            } catch (error: Exception) {
                // Cancellation is rethrown so that a cancelled coroutine is not reported as a
                // Failed result.
                if (error is kotlinx.coroutines.CancellationException) throw error
                // The last flag offers the existing-data route only when that route was not the
                // one that just failed.
                V2BootstrapResult.Failed(
                    error.message ?: "評価用の再移行を開始できませんでした",
                    "${error::class.java.simpleName}: ${error.message.orEmpty()} " +
                        error.cause?.message.orEmpty(),
                    appContext.getDatabasePath("").isFile,
                    true,
                    !useExistingData && canContinueWithExistingData()
                )
            }
        }
    }

    suspend fun prepare() {
        withContext(Dispatchers.IO) {
            startupMutex.withLock { prepareInternal {} }
        }
    }

    private suspend fun prepareInternal(onPhase: suspend (V2BootstrapPhase) -> Unit) {
        if (!enabled) return
        var state = store.read()
        // With no journal and no manual request, a reset starts only on exactly CAMPAIGN_VERSION;
        // for example, version 74 with no journal returns here and never deletes anything.
        if (state == null && manualRequest == null && versionCode != CAMPAIGN_VERSION) return
        // A version below the one that started the reset, such as 72 against 73, is rejected.
        check(versionCode >= firstVersion) { "再移行を開始した版以降でアプリを開いてください" }
        // Once MigrationReady is recorded, the current database must reproduce the recorded
        // generation; either way the reset is never repeated.
        if (state?.phase == EvalResetPhase.MigrationReady) {
            check(readyGeneration(state.sourceDigest) == state.readyGeneration) {
                "再移行後のデータと記録が一致しません。データは再削除しません"
            }
            Log.i(LOG_TAG, "$campaignId: ready DB retained; reset skipped")
            return
        }
        onPhase(V2BootstrapPhase.CheckingStorage)
        // Preflight runs on every pending start, including resumes, so the digest is always
        // recomputed from the file as it is now.
        val source = preflight()
        manualRequest?.let {
            check(source == it.sourceDigest) { "予約後に移行元の旧DBが変わっています。データは削除しません" }
        }
        // The journal is written before any deletion, so an interrupted run resumes with the
        // original identities and digest.
        if (state == null) {
            state = EvalResetState(
                phase = EvalResetPhase.PendingReset,
                originalFiles = TARGET_NAMES.associateWith { identity(databaseFile(it)) },
                sourceDigest = source
            )
            save(state)
        }
        check(source == state.sourceDigest) { "再移行の開始後に旧DBが変わっています。処理を停止しました" }
        // After ResetCompleted this returns and the coordinator builds the new database.
        if (state.phase == EvalResetPhase.ResetCompleted) return
        TARGET_NAMES.forEach { validateSurvivor(state, it) }
        TARGET_NAMES.forEach { name ->
            validateSurvivor(state, name)
            val file = databaseFile(name)
            // Files already gone are skipped, so a run resumed after a partial deletion finishes
            // the rest.
            if (identity(file) != null) {
                check(deleteFile(file)) { "評価用DBの一部を削除できません。再試行で残りを処理します" }
                checkpoint("deleted:$name")
            }
        }
        TARGET_NAMES.forEach { name ->
            check(identity(databaseFile(name)) == null) { "評価用DBの削除が完了していません" }
        }
        save(state.copy(phase = EvalResetPhase.ResetCompleted))
    }

    // A missing file passes, but a present one must match the recorded device, inode, size and
    // mtime, so a file rewritten after the journal was saved is never deleted.
    private fun validateSurvivor(state: EvalResetState, name: String) {
        val current = identity(databaseFile(name)) ?: return
        check(current == state.originalFiles[name]) {
            "削除対象の評価用DBが開始時から変わっています。データは再削除しません"
        }
    }

    // This returns false when disabled or when any journal exists. It also needs a migration_meta
    // row with generation 2, state "ready" and non-null completed_at and digest, and any exception
    // yields false.
    private fun canContinueWithExistingData(): Boolean = runCatching {
        if (!enabled || store.read() != null) return false
        val file = databaseFile("")
        identity(file) ?: return false
        openReadOnly(file).use { db ->
            db.rawQuery("SELECT generation, state, completed_at, target_logical_digest FROM migration_meta WHERE singleton_id=1", null).use { cursor ->
                cursor.moveToFirst() && cursor.getInt(0) == 2 && cursor.getString(1) == "ready" &&
                    !cursor.isNull(2) && !cursor.isNull(3)
            }
        }
    }.getOrDefault(false)

    // This is called only after a Ready result. It does nothing without a journal and is
    // idempotent once MigrationReady is set, and any other phase must be ResetCompleted.
    private fun migrationReadyInternal() {
        if (!enabled) return
        val state = store.read() ?: return
        if (state.phase == EvalResetPhase.MigrationReady) return
        check(state.phase == EvalResetPhase.ResetCompleted)
        save(state.copy(
            phase = EvalResetPhase.MigrationReady,
            readyGeneration = readyGeneration(state.sourceDigest)
        ))
    }

    private fun save(state: EvalResetState) {
        checkpoint("before:${state.phase}")
        store.write(state)
        Log.i(LOG_TAG, "$campaignId: ${state.phase}")
        checkpoint("after:${state.phase}")
    }

    internal fun validateSourceForRequest(): String =
        preflight()

    private fun preflight(): String {
        val live = databaseFile("")
        check(identity(live) != null) { "" }
        val group = SUFFIXES.map { databaseFile(it) }
        val liveIdentities = group.mapNotNull(::identity)
            .map { it.split(*charArrayOf()).take(2) }.toSet()
        TARGET_NAMES.forEach { target ->
            val current = identity(databaseFile(target))
            check(current == null || current.split(*charArrayOf()).take(2) !in liveIdentities) { "" }
        }
        // Three times the size of the legacy file group, at least 128 MiB
        val bytes = group.sumOf { if (it.isFile) it.length() else 0L }
            .let { if (it > Long.MAX_VALUE / 3L) Long.MAX_VALUE else it * 3L }
            .coerceAtLeast(128L * 1024L * 1024L)
        val parent = requireNotNull(live.parentFile)
        // For example, a 50 MiB group needs 150 MiB free in the parent directory, and a 10 MiB
        // group needs 128 MiB. The product saturates at Long.MAX_VALUE instead of overflowing.
        check(availableBytes(parent) >= bytes) {
            "再移行用の空き容量が不足しています（必要 ${bytes / 1024 / 1024}"
        }
        return try {
            openReadOnly(live).use { db ->
                check(db.version == 11) { "旧DB schema ${db.version} は未対応です。schema11の旧DBが必要です" }
                db.rawQuery("PRAGMA quick_check", null).use {
                    // quick_check must return exactly one row with the expected value;
                    // foreign_key_check must return no rows at all.
                    check(it.moveToFirst() && it.getString(0) == "" && !it.moveToNext()) {
                        "旧DBの整合性検査に失敗しました"
                    }
                }
                db.rawQuery("PRAGMA foreign_key_check", null).use {
                    check(!it.moveToFirst()) { "旧DBの参照整合性検査に失敗しました" }
                }
                // Reading the snapshot, checking its boundary and projecting news all throw on bad
                // data, so a source that cannot be migrated stops before the journal or any
                // deletion.
                val reader = LegacySchema11Reader(db)
                val snapshot = reader.readSnapshot()
                validateLegacySnapshotBoundary(snapshot, reader)
                projectLegacyNews(snapshot)
                V2LogicalDigest.legacy(db)
            }
        } catch (error: Exception) {
            // SQLite errors get a generic message while other errors keep their own. The original
            // exception stays attached as the cause.
            val cause = if (error is SQLiteException) {
                "旧DBの構造または保存内容を読み取れません"
            } else error.message.orEmpty()
            throw IllegalStateException("旧DBを再移行できません。$cause", error)
        }
    }

    // The new database must have schema 14 to 16, a ready generation-2 row, and a migrating
    // version between firstVersion and the current version. Its source digest must also equal the
    // journal's. The result looks like "2:5000:73" (generation:completed_at:version).
    private fun readyGeneration(sourceDigest: String): String {
        val file = databaseFile("")
        check(identity(file) != null) { "再移行後のDBが見つかりません。自動再削除は行いません" }
        return openReadOnly(file).use { db ->
            check(db.version in 14..16) { "再移行後のDB schemaが一致しません" }
            db.rawQuery(
                "SELECT generation, state, completed_at, migrated_by_version_code, source_logical_digest FROM migration_meta WHERE singleton_id = 1",
                null
            ).use { cursor ->
                check(cursor.moveToFirst() && cursor.getInt(0) == 2 &&
                    cursor.getString(1) == "ready" && !cursor.isNull(2)) {
                    "再移行後のデータを確認できません。データは再削除しません"
                }
                check(firstVersion <= cursor.getInt(3) && cursor.getInt(3) <= versionCode &&
                    cursor.getString(4) == sourceDigest) { "再移行後のDBと評価記録が一致しません" }
                "${cursor.getInt(0)}:${cursor.getLong(2)}:${cursor.getInt(3)}"
            }
        }
    }

    // Only listed names are accepted. The resolved file must sit directly in the database
    // directory, and its canonical path must match, so symlinked locations are refused before any
    // deletion.
    private fun databaseFile(name: String): File {
        check(name in TARGET_NAMES || name in SUFFIXES)
        val file = appContext.getDatabasePath(name).absoluteFile
        val root = requireNotNull(appContext.getDatabasePath("").absoluteFile.parentFile)
        check(file.parentFile == root && file.canonicalFile ==
            File(root.canonicalFile, name)) { "DBの保存先を安全に確認できません。自動削除は行いません" }
        return file
    }

    // device:inode:size:mtime of a regular file, or null when it does not exist
    private fun identity(file: File): String? = try {
        Os.lstat(file.absolutePath).let { stat ->
            check(OsConstants.S_ISREG(stat.st_mode)) {
                "DBの保存先が通常のファイルではありません。自動削除は行いません"
            }
            "${stat.st_dev}:${stat.st_ino}:${stat.st_size}:${stat.st_mtime}"
        }
    } catch (error: ErrnoException) {
        if (error.errno == OsConstants.ENOENT) null else throw error
    }

    // The empty lambda replaces the default error handler, which deletes a database file that it
    // finds corrupt.
    private fun openReadOnly(file: File): SQLiteDatabase =
        SQLiteDatabase.openDatabase(
            file.absolutePath,
            null,
            SQLiteDatabase.OPEN_READONLY or SQLiteDatabase.NO_LOCALIZED_COLLATORS
        ) {}

    companion object {
        private const val LOG_TAG = "EvalV2Rebootstrap"
        /**
         * This value is both the minimum version allowed to continue a campaign and the only
         * version that starts one from no journal.
         */
        const val CAMPAIGN_VERSION = 73
        const val CAMPAIGN_ID = "eval-rebootstrap-73"
        val SUFFIXES = listOf("", "", "", "")
        val TARGET_NAMES = SUFFIXES.map { "" + it }
        private val startupMutex = Mutex()
    }
}
