/*
 * Controls a debug-only reset that re-runs the legacy-to-v2 database migration. `request` writes a
 * pending re-migration request into no-backup storage, and `bootstrap` later runs
 * `EvalV2Rebootstrap` with that request. Both run on the IO dispatcher under one mutex held in the
 * companion object, so within a process a request and a bootstrap never overlap. A random token
 * made once per process is stored in each request, and `bootstrap` refuses a request that carries
 * its own token, so the reset only runs after the app has been restarted. Any bootstrap error
 * except cancellation is returned as a retryable `Failed` result.
 */
package jp.zalvavo.core.database.v2.bootstrap

import android.content.Context

import java.util.UUID
import java.util.concurrent.CancellationException

import jp.zalvavo.core.debug.DebugLogRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class MigrationEvaluationReset(
    context: Context,
    private val versionCode: Int,
    private val processToken: String = PROCESS_TOKEN,
) {
    private val context = context.applicationContext
    /**
     * The getter builds a new store on every access, so each read and write goes to the file in
     * the no-backup directory again.
     */
    private val requests: MigrationEvaluationRequestStore
        get() = MigrationEvaluationRequestStore(context.noBackupFilesDir)

    suspend fun request(): MigrationEvaluationRequest = withContext(Dispatchers.IO) {
        mutex.withLock {
            check(DebugLogRepository(context).isEnabled()) { "デバッグモードが無効です" }
            // An existing request must be for the current route and must pass the state check
            // below. Without a request, any leftover rebootstrap state must have reached
            // `MigrationReady` before a new request is accepted.
            requests.read()?.let { request ->
                check(request.route == CURRENT_ROUTE) {
                    "別のDB移行の予約が残っています。対応する版で確認してください"
                }
                val state = request.journal(context.noBackupFilesDir).read()?.phase
                // A pending request may only be replaced once finished, or when a different process made it and it never started.
                check(state == EvalResetPhase.MigrationReady || (state == null && request.requestingProcess != processToken)) {
                    "開始待ちまたは処理中の再移行があります。アプリを終了して開き直してください"
                }
            } ?: EvalRebootstrapStateStore(context.noBackupFilesDir).read()?.let { state ->
                check(state.phase == EvalResetPhase.MigrationReady) { "前回の再移行が完了していません。アプリを開き直してください" }
            }
            // Validating the source returns its version, which is recorded in the new request.
            val sourceVersion = EvalV2Rebootstrap(context, versionCode).validateSourceForRequest()
            // Debug mode is checked again after source validation, so a request is written only if
            // the mode is still enabled at that point.
            check(DebugLogRepository(context).isEnabled()) { "デバッグモードが無効です" }
            // Each call makes a fresh random request id, writes the request and returns it.
            MigrationEvaluationRequest(UUID.randomUUID().toString(), CURRENT_ROUTE, versionCode, sourceVersion, processToken).also(requests::write)
        }
    }

    suspend fun bootstrap(useExistingData: Boolean = false, onPhase: suspend (V2BootstrapPhase) -> Unit = {}): V2BootstrapResult = withContext(
        Dispatchers.IO,
    ) {
        mutex.withLock {
            try {
                val request = requests.read()
                if (request != null) {
                    // A request is honoured only by a build on the same route whose version code
                    // is at least the requesting one. It must also come from another process,
                    // which means after a restart.
                    check(request.route == CURRENT_ROUTE) { "この版は予約されたDB移行に対応していません。データは削除しません" }
                    check(versionCode >= request.versionCode) { "再移行を予約した版以降でアプリを開いてください" }
                    check(request.requestingProcess != processToken) {
                        "再移行を予約しました。アプリを終了して開き直してください。データはまだ削除していません"
                    }
                }
                EvalV2Rebootstrap(context, versionCode, manualRequest = request).bootstrap(useExistingData, onPhase)
            } catch (error: Exception) {
                // Cancellation is rethrown so the coroutine still cancels instead of becoming a
                // Failed result.
                if (error is CancellationException) throw error
                V2BootstrapResult.Failed(
                    userMessage = error.message ?: "再移行の予約を確認できませんでした",
                    detail = "${error::class.java.simpleName}: ${error.message.orEmpty()}",
                    legacyDatabasePreserved = context.getDatabasePath(SOURCE_NAME).isFile,
                    retryable = true,
                )
            }
        }
    }

    companion object {
        const val CURRENT_ROUTE: String = "legacy11-to-v2"
        const val SOURCE_NAME: String = "bs-viewer-v9.db"
        const val TARGET_NAME: String = "bs-viewer-v2.db"
        /**
         * Created once when the class is loaded, so every instance in one process shares the same
         * token.
         */
        private val PROCESS_TOKEN = UUID.randomUUID().toString()
        private val mutex = Mutex()
    }
}
