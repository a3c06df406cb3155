/*
 * Checks one missing response number by fetching the page that holds it through ResponsePageFetch,
 * then reports the outcome to the reader's shared state. Both outcomes receive the same state
 * holders and flags given at construction. They differ only in the reason tag and, on failure, in
 * the message and throwable.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.repository.ThreadRepository

private class MissingResponseCheck(
    private val repository: ThreadRepository,
    private val threadId: String,
    private val debugEventSink: DebugEventSink,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val errorMessage: MutableState<String?>,
    private val isRefreshing: MutableState<Boolean>,
    private val loadingDirection: MutableState<LoadingDirection?>,
    private val suppressInitialSync: Boolean,
    private val responseFilterOverlayMode: Boolean,
) : suspend (kotlin.Int) -> kotlin.Unit {
    /**
     * The Int returned by the fetch is ignored; only whether the fetch succeeded decides which
     * branch runs.
     */
    override suspend fun invoke(responseNo: kotlin.Int) {
        // On failure, the error's own message is passed on, or the fixed fallback text when that
        // message is null, together with the error itself.
        runReaderFetchCatching(
            ResponsePageFetch(repository, threadId, responseNo),
        ).onSuccess {
            clearReaderError(
                debugEventSink = debugEventSink,
                scope = scope,
                errorMessage = errorMessage,
                threadId = threadId,
                isRefreshing = isRefreshing,
                loadingDirection = loadingDirection,
                suppressInitialSync = suppressInitialSync,
                responseFilterOverlayMode = responseFilterOverlayMode,
                reason = "missing_response_fetch_success",
            )
        }.onFailure { error ->
            setReaderError(
                debugEventSink = debugEventSink,
                scope = scope,
                errorMessage = errorMessage,
                threadId = threadId,
                suppressInitialSync = suppressInitialSync,
                responseFilterOverlayMode = responseFilterOverlayMode,
                loadingDirection = loadingDirection,
                isRefreshing = isRefreshing,
                message = error.message ?: "欠番レスの確認に失敗しました",
                reason = "missing_response_fetch_failure",
                throwable = error,
            )
        }
    }
}
