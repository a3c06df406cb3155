/*
 * Fetches the response page holding one target number and updates the shared reader error state
 * from the outcome. Unlike the batch fetcher, each call reports its own result at once: the error
 * is cleared on success, or set on failure with the exception attached.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.repository.ThreadRepository
import kotlinx.coroutines.CoroutineScope

private class MissingResponseFetch(
    private val repository: ThreadRepository,
    private val threadId: String,
    private val debugEventSink: DebugEventSink,
    private val scope: CoroutineScope,
    private val errorMessage: MutableState<String?>,
    private val isRefreshing: MutableState<Boolean>,
    private val loadingDirection: MutableState<LoadingDirection?>,
    private val suppressInitialSync: Boolean,
    private val responseFilterOverlayMode: Boolean,
) {
    /**
     * Each invocation makes one repository request and then always updates the error state,
     * whichever way it ends.
     */
    suspend operator fun invoke(targetResponseNo: Int) {
        // onSuccess and onFailure are exclusive, so exactly one of clearReaderError and
        // setReaderError runs; on failure a fixed fallback text replaces a null exception message.
        runReaderFetchCatching {
            repository.fetchResponsePage(threadId = threadId, responseNo = targetResponseNo)
        }.onSuccess {
            // Both outcomes carry their own reason tag, so debug events can tell missing-response
            // checks apart from referenced-response fetches.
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
        }.onFailure { exception ->
            setReaderError(
                debugEventSink = debugEventSink,
                scope = scope,
                errorMessage = errorMessage,
                threadId = threadId,
                suppressInitialSync = suppressInitialSync,
                responseFilterOverlayMode = responseFilterOverlayMode,
                isRefreshing = isRefreshing,
                loadingDirection = loadingDirection,
                message = exception.message ?: "欠番レスの確認に失敗しました",
                reason = "missing_response_fetch_failure",
                throwable = exception,
            )
        }
    }
}
