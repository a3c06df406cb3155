/*
 * Fetches the next head page of a thread through the repository while the shared loading direction
 * reads Forward, then hands the outcome to clearReaderError on success or setReaderError on
 * failure. Both helpers get the same error, refresh and loading state plus a reason tag naming
 * this path. A failure without its own message falls back to a fixed text.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.repository.ThreadRepository
import kotlinx.coroutines.CoroutineScope

private suspend fun headPageFetch(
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
    // Forward is set before the request starts, so the shared state shows a forward load while the
    // fetch and its result handlers run.
    loadingDirection.value = LoadingDirection.Forward
    try {
        // The wrapped call returns a value that the onSuccess and onFailure chain below reads, so
        // a failed fetch goes to setReaderError.
        runReaderFetchCatching {
            repository.fetchNextHeadPage(threadId, page)
        }.onSuccess {
            // Both handlers still see loadingDirection as Forward here, since it returns to null
            // only in the finally block after they finish.
            clearReaderError(errorMessage = errorMessage,
                debugEventSink = debugEventSink,
                scope = scope,
                threadId = threadId,
                isRefreshing = isRefreshing,
                loadingDirection = loadingDirection,
                suppressInitialSync = suppressInitialSync,
                responseFilterOverlayMode = responseFilterOverlayMode,
                reason = "head_page_fetch_success",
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
                reason = "head_page_fetch_failure",
                throwable = error,
            )
        }
    } finally {
        // A finally block runs on success, on failure and when an exception leaves the try, so the
        // reader is not left showing a forward load.
        loadingDirection.value = null
    }
}
