/*
 * Loads an older page of the latest range for a thread while the shared loading direction reads
 * Latest, then reports the result through clearReaderError or setReaderError. Apart from the
 * direction value, the repository call and its reason tags, the flow matches the forward head-page
 * fetch. A failure with no message of its own uses a fixed fallback text.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.repository.ThreadRepository
import kotlinx.coroutines.CoroutineScope

private suspend fun olderLatestPageFetch(
    page: Int,
    loadingDirection: MutableState<LoadingDirection?>,
    repository: ThreadRepository,
    threadId: String,
    debugEventSink: DebugEventSink,
    scope: CoroutineScope,
    errorMessage: MutableState<String?>,
    isRefreshing: MutableState<Boolean>,
    suppressInitialSync: Boolean,
    responseFilterOverlayMode: Boolean,
) {
    // Latest is written before the request begins, so anything watching this state sees the load
    // for the whole fetch and the handlers that follow.
    loadingDirection.value = LoadingDirection.Latest
    try {
        // The onSuccess and onFailure calls below read what this wrapper returns, so a failed
        // repository call goes to setReaderError.
        runReaderFetchCatching {
            repository.fetchOlderLatestPage(threadId, page)
        }.onSuccess {
            // The handlers run while loadingDirection still holds Latest; it is cleared only after
            // they return.
            clearReaderError(errorMessage = errorMessage,
                debugEventSink = debugEventSink,
                scope = scope,
                threadId = threadId,
                isRefreshing = isRefreshing,
                loadingDirection = loadingDirection,
                suppressInitialSync = suppressInitialSync,
                responseFilterOverlayMode = responseFilterOverlayMode,
                reason = "older_latest_fetch_success",
            )
        }.onFailure { error ->
            setReaderError(errorMessage = errorMessage,
                debugEventSink = debugEventSink,
                scope = scope,
                threadId = threadId,
                suppressInitialSync = suppressInitialSync,
                responseFilterOverlayMode = responseFilterOverlayMode,
                isRefreshing = isRefreshing,
                loadingDirection = loadingDirection,
                message = error.message ?: "追加取得に失敗しました",
                reason = "older_latest_fetch_failure",
                throwable = error,
            )
        }
    } finally {
        // Clearing the direction in finally also covers an exception that leaves the try, so the
        // Latest marker never outlives this call.
        loadingDirection.value = null
    }
}
