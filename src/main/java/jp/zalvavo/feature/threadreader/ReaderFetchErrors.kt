/*
 * Shared error handling of the reader's fetches: the fetch runs through runReaderFetchCatching,
 * and its outcome goes to setReaderError or clearReaderError, which update the error text and
 * record a debug event with the reader's state.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.util.concurrent.CancellationException
import jp.zalvavo.core.debug.DebugEventSink
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs one reader fetch and returns its outcome as a Result. Cancellation is rethrown, so a
 * cancelled fetch never counts as a failure.
 */
internal suspend fun <T> runReaderFetchCatching(block: suspend () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (error: CancellationException) {
        throw error
    } catch (error: Throwable) {
        Result.failure(error)
    }

/** Shows message as the reader's error and records the failure with the reader's state. */
internal fun setReaderError(
    debugEventSink: DebugEventSink,
    scope: CoroutineScope,
    errorMessage: MutableState<String?>,
    threadId: String?,
    suppressInitialSync: Boolean,
    responseFilterOverlayMode: Boolean,
    isRefreshing: State<Boolean>,
    loadingDirection: State<LoadingDirection?>,
    message: String,
    reason: String,
    throwable: Throwable?,
) {
    errorMessage.value = message
    recordReaderFetchEvent(
        debugEventSink, scope, threadId, suppressInitialSync, responseFilterOverlayMode,
        isRefreshing, loadingDirection, reason,
        mapOf("message" to message, "error" to throwable?.javaClass?.name),
    )
}

/** Clears the reader's error after a fetch succeeded; clearRefreshing also ends the refreshing state. */
internal fun clearReaderError(
    debugEventSink: DebugEventSink,
    scope: CoroutineScope,
    errorMessage: MutableState<String?>,
    threadId: String?,
    isRefreshing: MutableState<Boolean>,
    loadingDirection: State<LoadingDirection?>,
    suppressInitialSync: Boolean,
    responseFilterOverlayMode: Boolean,
    reason: String,
    clearRefreshing: Boolean = false,
) {
    errorMessage.value = null
    if (clearRefreshing) isRefreshing.value = false
    recordReaderFetchEvent(
        debugEventSink, scope, threadId, suppressInitialSync, responseFilterOverlayMode,
        isRefreshing, loadingDirection, reason, emptyMap(),
    )
}

private fun recordReaderFetchEvent(
    debugEventSink: DebugEventSink,
    scope: CoroutineScope,
    threadId: String?,
    suppressInitialSync: Boolean,
    responseFilterOverlayMode: Boolean,
    isRefreshing: State<Boolean>,
    loadingDirection: State<LoadingDirection?>,
    reason: String,
    extra: Map<String, Any?>,
) {
    if (!debugEventSink.isEnabled()) return
    val fields = mapOf(
        "threadId" to threadId,
        "suppressInitialSync" to suppressInitialSync,
        "responseFilterOverlayMode" to responseFilterOverlayMode,
        "isRefreshing" to isRefreshing.value,
        "loadingDirection" to loadingDirection.value?.name,
        "reason" to reason,
    ) + extra
    scope.launch { debugEventSink.record("reader_fetch_result", fields) }
}
