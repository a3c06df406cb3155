/*
 * Loads an older page of the latest view of a thread, given by page, and sets loadingDirection to
 * Latest while the request is in flight. A successful fetch passes the shared reader state to
 * clearReaderError. A failed fetch passes that state, the exception and a fallback message to
 * setReaderError. The direction is reset to null in every case.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.repository.ThreadRepository
import kotlinx.coroutines.CoroutineScope

suspend fun loadOlderLatestPage(
    loadingDirection: MutableState<LoadingDirection?>,
    repository: ThreadRepository?,
    threadId: String?,
    debugEventSink: DebugEventSink,
    scope: CoroutineScope,
    errorMessage: MutableState<String?>,
    isRefreshing: MutableState<Boolean>,
    suppressInitialSync: Boolean,
    responseFilterOverlayMode: Boolean,
    page: Int
) {
    // Setting Latest before the fetch lets observers of loadingDirection tell this load apart from
    // a forward head-page load.
    loadingDirection.value = LoadingDirection.Latest
    try {
        runReaderFetchCatching {
            // The call requires a non-null repository and threadId, because the !! operator throws
            // on null.
            repository!!.fetchOlderLatestPage(threadId!!, page)
        }.onSuccess {
            clearReaderError(
                debugEventSink = debugEventSink,
                scope = scope,
                errorMessage = errorMessage,
                threadId = threadId,
                isRefreshing = isRefreshing,
                loadingDirection = loadingDirection,
                suppressInitialSync = suppressInitialSync,
                responseFilterOverlayMode = responseFilterOverlayMode,
                reason = "older_latest_fetch_success"
            )
        }.onFailure { error ->
            setReaderError(
                debugEventSink = debugEventSink,
                scope = scope,
                errorMessage = errorMessage,
                threadId = threadId,
                suppressInitialSync = suppressInitialSync,
                responseFilterOverlayMode = responseFilterOverlayMode,
                isRefreshing = isRefreshing,
                loadingDirection = loadingDirection,
                message = error.message ?: "追加取得に失敗しました",
                reason = "older_latest_fetch_failure",
                throwable = error
            )
        }
    } finally {
        // Resetting in the finally block covers a throwing handler and cancellation too, so the
        // loading indicator always clears.
        loadingDirection.value = null
    }
}
