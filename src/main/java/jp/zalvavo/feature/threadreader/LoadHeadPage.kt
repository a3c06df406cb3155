/*
 * Loads the next head page of a thread through the repository and sets loadingDirection to Forward
 * while it runs. On success the shared reader state goes to clearReaderError. On failure it goes
 * to setReaderError with the exception and a fallback message. The direction is cleared to null
 * afterwards whatever the outcome.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.repository.ThreadRepository
import kotlinx.coroutines.CoroutineScope

suspend fun loadHeadPage(
    loadingDirection: MutableState<LoadingDirection?>,
    repository: ThreadRepository?,
    threadId: String?,
    debugEventSink: DebugEventSink,
    scope: CoroutineScope,
    errorMessage: MutableState<String?>,
    isRefreshing: MutableState<Boolean>,
    suppressInitialSync: Boolean,
    responseFilterOverlayMode: Boolean,
    nextPage: Int
) {
    // This is set before the fetch starts, so anything observing loadingDirection sees a forward
    // load in progress.
    loadingDirection.value = LoadingDirection.Forward
    try {
        runReaderFetchCatching {
            // Both repository and threadId must be non-null at this point, because the !! operator
            // throws otherwise.
            repository!!.fetchNextHeadPage(threadId!!, nextPage)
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
                reason = "head_page_fetch_success"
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
                reason = "head_page_fetch_failure",
                throwable = error
            )
        }
    } finally {
        // The finally block also runs if a handler throws or the coroutine is cancelled, so the
        // direction is not left set.
        loadingDirection.value = null
    }
}
