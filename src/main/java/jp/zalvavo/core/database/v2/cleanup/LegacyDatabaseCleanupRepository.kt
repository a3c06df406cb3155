package jp.zalvavo.core.database.v2.cleanup

import android.content.Context
import androidx.room.withTransaction
import java.io.File
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.database.v2.V2MigrationMetaEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * deleteFile, now and scope are constructor parameters with defaults, so they can be replaced;
 * processToken defaults to one random UUID per process and is passed to recordStart together with
 * the generation key.
 */
class LegacyDatabaseCleanupRepository internal constructor(
    private val context: Context,
    val versionCode: Int,
    val processToken: String = PROCESS_TOKEN,
    private val deleteFile: (File) -> Boolean = File::delete,
    val now: () -> Long = System::currentTimeMillis,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    /**
     * Held by recordSuccessfulStart, acknowledgeOffer and performDelete, so lifecycle reads and
     * writes and database opens never interleave.
     */
    private val mutex = Mutex()
    /**
     * Set by deleteConfirmed and cleared only in its finally block, so a second confirmation while
     * a deletion runs returns at once.
     */
    private val deleting = AtomicBoolean(false)
    /**
     * Set before any IO, so publish hides the offer for this key even when persisting
     * offerAcknowledged failed or has not run yet.
     */
    private val acknowledgedGenerationKey = AtomicReference<String?>(null)
    private val store = LegacyCleanupStateStore(context.noBackupFilesDir)
    private val files = LegacyDatabaseFiles(context.getDatabasePath("bs-viewer-v2.db"), deleteFile)
    private val mutableState = MutableStateFlow(LegacyCleanupUiState())
    val state: StateFlow<LegacyCleanupUiState> = mutableState.asStateFlow()
    /**
     * Sticky: once a startup reports an import, it stays true for the rest of the process and
     * feeds every isEligible call.
     */
    private var importedThisProcess: Boolean = false

    suspend fun recordSuccessfulStart(importedDuringStartup: Boolean) =
        withContext(Dispatchers.IO) {
            mutex.withLock {
                importedThisProcess = importedThisProcess || importedDuringStartup
                try {
                    withDatabase { db ->
                        val meta = validatedMeta(db, fullIntegrity = false)
                        val key = generationKey(meta)
                        val lifecycle = (store.read() ?: LegacyCleanupLifecycle(key))
                            .recordStart(key, processToken)
                        store.write(lifecycle)
                        publish(meta, lifecycle, files.snapshot())
                    }
                } catch (error: CancellationException) {
                    // Cancellation must propagate; the catch-all below would otherwise swallow it.
                    throw error
                } catch (_: Exception) {
                    // Any failure still marks the check as done, but with no candidate and no
                    // offer.
                    mutableState.update {
                        it.copy(
                            checked = true,
                            migrationSourceAvailable = hasMigrationSource(),
                            candidate = null,
                            shouldOffer = false,
                        )
                    }
                }
            }
        }

    /**
     * Hides the offer immediately and persists the acknowledgement later on scope.
     */
    fun dismissOffer(generationKey: String) {
        acknowledgedGenerationKey.set(generationKey)
        mutableState.update { it.copy(shouldOffer = false) }
        scope.launch { acknowledgeOffer(generationKey) }
    }

    suspend fun acknowledgeOffer(generationKey: String) {
        acknowledgedGenerationKey.set(generationKey)
        withContext(Dispatchers.IO) {
            mutex.withLock {
                // An absent lifecycle or one for another generation leaves disk and state
                // untouched; the in-memory key set above still applies.
                val lifecycle = store.read()?.takeIf { it.generationKey == generationKey } ?: return@withContext
                // A failed write is ignored; the offer is hidden anyway.
                runCatching { store.write(lifecycle.copy(offerAcknowledged = true)) }
                mutableState.update { it.copy(shouldOffer = false) }
            }
        }
    }

    /**
     * Chooses as operation the current candidate if its key matches, else an earlier operation
     * with the same key, else a placeholder with zero bytes and no names.
     */
    fun deleteConfirmed(generationKey: String) {
        if (!deleting.compareAndSet(false, true)) return
        mutableState.update {
            it.copy(
                shouldOffer = false,
                busy = true,
                result = null,
                operation = it.candidate?.takeIf { candidate -> candidate.generationKey == generationKey }
                    ?: it.operation?.takeIf { operation -> operation.generationKey == generationKey }
                    ?: LegacyCleanupCandidate(generationKey, 0L, emptyList()),
            )
        }
        // The finally block resets busy and the guard even when performDelete throws or is
        // cancelled.
        scope.launch {
            try {
                performDelete(generationKey)
            } finally {
                mutableState.update { it.copy(busy = false) }
                deleting.set(false)
            }
        }
    }

    internal suspend fun performDelete(generationKey: String) =
        withContext(Dispatchers.IO) {
            mutex.withLock {
                // Declared outside the transaction so the catch block can report what was measured
                // and whether files were touched.
                var before = 0L
                var deletionStarted = false
                try {
                    withDatabase { db ->
                        val (meta, lifecycle, after) = db.withTransaction {
                            val meta = validatedMeta(db)
                            // Any failed check before deletionStarted is reported as a
                            // safety-check failure with nothing deleted.
                            check(generationKey(meta) == generationKey)
                            val current = requireNotNull(store.read())
                            check(current.generationKey == generationKey)
                            check(
                                current.isEligible(
                                    meta.migratedByVersionCode,
                                    versionCode,
                                    importedThisProcess,
                                )
                            )
                            // Persisted before deleting, so no later publish re-offers this
                            // generation, even when deletion only partly succeeds.
                            val active = current.copy(offerAcknowledged = true)
                            store.write(active)
                            // Measured just before deleting; freedBytes is before minus remaining,
                            // clamped at zero, e.g. 10000 before and 2500 left gives 7500.
                            before = files.snapshot().bytes
                            // Set before files.delete, so any later failure, including an update
                            // count other than 1, is reported as a failure to save the result.
                            deletionStarted = true
                            val remaining = files.delete()
                            // Only record the deletion once every legacy file is gone.
                            if (remaining.isEmpty) {
                                // The metadata update must touch exactly one row; otherwise the
                                // transaction rolls back, while files already deleted stay
                                // deleted.
                                check(
                                    db.migrationDao().markLegacyDeleted(
                                        meta.generation,
                                        requireNotNull(meta.migratedByVersionCode),
                                        requireNotNull(meta.completedAt),
                                        now(),
                                    ) == 1
                                )
                            }
                            // Returned out of the transaction so publishing happens only after
                            // commit.
                            Triple(meta, active, remaining)
                        }
                        // If files remain and the generation is still eligible, the candidate
                        // reappears but shouldOffer stays false because offerAcknowledged is now
                        // true.
                        publish(meta, lifecycle, after)
                        mutableState.update {
                            it.copy(
                                result = LegacyCleanupResult(
                                    freedBytes = (before - after.bytes).coerceAtLeast(0L),
                                    remainingBytes = after.bytes,
                                    remainingNames = after.entries.map { entry -> entry.name },
                                    errorMessage = if (after.isEmpty) null else {
                                        "削除できなかった旧データがあります。もう一度お試しください。"
                                    },
                                )
                            )
                        }
                    }
                } catch (error: CancellationException) {
                    throw error
                } catch (_: Exception) {
                    // The snapshot itself may fail; then remainingBytes is 0 and freedBytes is
                    // before minus before, i.e. 0.
                    val after = runCatching { files.snapshot() }.getOrNull()
                    mutableState.update {
                        // A candidate is kept only when deletion started and files remain, so the
                        // user can retry; e.g. 8000 before and 3000 left reports 5000 freed.
                        it.copy(
                            migrationSourceAvailable = hasMigrationSource(),
                            candidate = after
                                ?.takeIf { snapshot -> deletionStarted && !snapshot.isEmpty }
                                ?.let { snapshot ->
                                    LegacyCleanupCandidate(
                                        generationKey = generationKey,
                                        totalBytes = snapshot.bytes,
                                        names = snapshot.entries.map { entry -> entry.name },
                                    )
                                },
                            shouldOffer = false,
                            result = LegacyCleanupResult(
                                freedBytes = (before - (after?.bytes ?: before)).coerceAtLeast(0L),
                                remainingBytes = after?.bytes ?: 0L,
                                remainingNames = after?.entries?.map { entry -> entry.name }.orEmpty(),
                                errorMessage = if (deletionStarted) {
                                    "旧データの削除結果を保存できませんでした。表示された残りのデータを確認し、もう一度お試しください。"
                                } else {
                                    "安全確認に失敗したため、旧データは削除していません。アプリを再起動してからお試しください。"
                                },
                            ),
                        )
                    }
                }
            }
        }

    /**
     * Ignored while busy so a running deletion keeps its operation and result.
     */
    fun dismissResult() {
        mutableState.update { if (it.busy) it else it.copy(result = null, operation = null) }
    }

    /**
     * Any exception from the path lookup counts as no source.
     */
    private fun hasMigrationSource(): Boolean =
        runCatching { context.getDatabasePath("bs-viewer-v9.db").isFile }
            .getOrDefault(false)

    private fun publish(
        meta: V2MigrationMetaEntity,
        lifecycle: LegacyCleanupLifecycle,
        snapshot: LegacyDatabaseFiles.Snapshot,
    ) {
        // A candidate needs eligibility and at least one remaining file; shouldOffer also needs
        // neither the persisted nor the in-memory acknowledgement for this key.
        val candidate = if (
            lifecycle.isEligible(meta.migratedByVersionCode, versionCode, importedThisProcess) &&
            !snapshot.isEmpty
        ) {
            LegacyCleanupCandidate(
                generationKey = lifecycle.generationKey,
                totalBytes = snapshot.bytes,
                names = snapshot.entries.map { it.name },
            )
        } else {
            null
        }
        mutableState.update {
            it.copy(
                checked = true,
                migrationSourceAvailable = hasMigrationSource(),
                candidate = candidate,
                shouldOffer = candidate != null &&
                    !lifecycle.offerAcknowledged &&
                    acknowledgedGenerationKey.get() != lifecycle.generationKey,
            )
        }
    }

    /**
     * Every failed requirement throws; callers turn that into an unavailable or failed state.
     */
    private suspend fun validatedMeta(
        db: V2Database,
        fullIntegrity: Boolean = true,
    ): V2MigrationMetaEntity {
        // The database file must be a regular file at its canonical location, not a symlink.
        val primary = context.getDatabasePath("bs-viewer-v2.db").absoluteFile
        check(primary.isFile && !Files.isSymbolicLink(primary.toPath()))
        // Compares the file's canonical path with the canonical parent plus the bare name, so a
        // link anywhere in the path fails the check.
        check(primary.canonicalFile == primary.parentFile!!.canonicalFile.resolve(primary.name))
        val sqlite = db.openHelper.writableDatabase
        check(sqlite.version == 16)
        val meta = requireNotNull(db.migrationDao().getMigrationMeta())
        check(meta.state == "ready")
        check(meta.generation == 2)
        check(meta.completedAt != null)
        check(!meta.targetLogicalDigest.isNullOrBlank())
        // Source schema and digest are required only when a migrating version code is recorded.
        if (meta.migratedByVersionCode != null) {
            check(meta.sourceSchemaVersion != null)
            check(!meta.sourceLogicalDigest.isNullOrBlank())
        }
        if (fullIntegrity) {
            // quick_check must return exactly one row reading ok, and foreign_key_check must
            // return no rows at all.
            sqlite.query("PRAGMA quick_check").use { cursor ->
                check(cursor.moveToFirst() && cursor.getString(0) == "ok" && !cursor.moveToNext())
            }
            sqlite.query("PRAGMA foreign_key_check").use { cursor ->
                check(!cursor.moveToFirst())
            }
        }
        return meta
    }

    /**
     * Opens a fresh database per call and always closes it, even when block throws.
     */
    private suspend fun <T> withDatabase(block: suspend (V2Database) -> T): T {
        val db = V2Database.buildExisting(context)
        try {
            return block(db)
        } finally {
            db.close()
        }
    }

    /**
     * Example: generation 2, completedAt 1234 and version code 57 give "2:1234:57"; a null version
     * code gives "2:1234:null".
     */
    private fun generationKey(meta: V2MigrationMetaEntity): String =
        "${meta.generation}:${meta.completedAt}:${meta.migratedByVersionCode}"

    companion object {
        /**
         * Created once when the companion loads, so every instance in a process shares it.
         */
        private val PROCESS_TOKEN: String = UUID.randomUUID().toString()

        @Volatile
        private var instance: LegacyDatabaseCleanupRepository? = null

        /**
         * Double-checked locking on the volatile field; applicationContext keeps the singleton
         * from holding an Activity, and longVersionCode is truncated to Int.
         */
        fun getInstance(context: Context): LegacyDatabaseCleanupRepository =
            instance ?: synchronized(this) {
                instance ?: LegacyDatabaseCleanupRepository(
                    context = context.applicationContext,
                    versionCode = context.packageManager
                        .getPackageInfo(context.packageName, 0).longVersionCode.toInt(),
                )
                    .also { instance = it }
            }
    }
}
