/*
 * Runs a user-triggered refresh of a thread reader and reports the outcome through shared Compose
 * state. manualRefresh hands its state holders to refreshReader inside runReaderFetchCatching, and
 * the outcome goes to one of two branches. On success, clearReaderError runs and is asked to clear
 * the refreshing flag. On failure, setReaderError records a message. Both helpers receive the same
 * errorMessage, isRefreshing and loadingDirection holders, plus a reason tag that tells the debug
 * sink which branch ran.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import jp.zalvavo.core.database.ResponseAnchorRow
import jp.zalvavo.core.database.ResponseRow
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.repository.ThreadRepository
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Nothing is returned, so callers observe the outcome only through the state holders passed in
 * here and forwarded to the helpers below.
 */
internal suspend fun manualRefresh(
    repository: ThreadRepository,
    threadId: String,
    initialResponseNo: Int?,
    viewportResponseNos: MutableState<List<Int>>,
    activeRefresh: MutableState<CompletableDeferred<Int>?>,
    refreshOwner: MutableState<Job?>,
    isRefreshing: MutableState<Boolean>,
    confirmedEmptyOnRefresh: MutableState<Boolean>,
    startedAtLatestOnOpen: MutableState<Boolean>,
    loadingDirection: MutableState<LoadingDirection?>,
    lastViewedAtOpen: MutableState<Int?>,
    confirmedLatestTailPageOnOpen: MutableState<Int?>,
    cachedResponseRows: MutableState<List<ResponseRow>>,
    cachedAnchorRows: MutableState<List<ResponseAnchorRow>>,
    cachedResponseCount: MutableIntState,
    observedResponseRows: State<List<ResponseRow>>,
    refreshGeneration: MutableIntState,
    debugEventSink: DebugEventSink,
    scope: CoroutineScope,
    errorMessage: MutableState<String?>,
    suppressInitialSync: Boolean,
    responseFilterOverlayMode: Boolean,
) {
    // A failure from the wrapped refreshReader call reaches the onFailure branch as a throwable
    // instead of leaving this function through that path.
    runReaderFetchCatching {
        // Only the refresh-related holders go to refreshReader; the debug sink, scope, error
        // message and the two flags are kept for the result handlers.
        refreshReader(
            repository = repository,
            threadId = threadId,
            initialResponseNo = initialResponseNo,
            viewportResponseNos = viewportResponseNos,
            activeRefresh = activeRefresh,
            refreshOwner = refreshOwner,
            isRefreshing = isRefreshing,
            confirmedEmptyOnRefresh = confirmedEmptyOnRefresh,
            startedAtLatestOnOpen = startedAtLatestOnOpen,
            loadingDirection = loadingDirection,
            lastViewedAtOpen = lastViewedAtOpen,
            confirmedLatestTailPageOnOpen = confirmedLatestTailPageOnOpen,
            cachedResponseRows = cachedResponseRows,
            cachedAnchorRows = cachedAnchorRows,
            cachedResponseCount = cachedResponseCount,
            observedResponseRows = observedResponseRows,
            refreshGeneration = refreshGeneration,
        )
    }.onSuccess {
        // clearRefreshing = true is passed only on this path; the failure call below has no such
        // argument.
        clearReaderError(
            debugEventSink = debugEventSink,
            scope = scope,
            errorMessage = errorMessage,
            threadId = threadId,
            isRefreshing = isRefreshing,
            loadingDirection = loadingDirection,
            suppressInitialSync = suppressInitialSync,
            responseFilterOverlayMode = responseFilterOverlayMode,
            reason = "manual_refresh_success",
            clearRefreshing = true,
        )
    }.onFailure { throwable ->
        val message = throwable.message
        // When throwable.message is null, the fixed Japanese text meaning "update failed" is shown
        // instead, and the throwable itself is still forwarded for logging.
        setReaderError(
            debugEventSink = debugEventSink,
            scope = scope,
            errorMessage = errorMessage,
            threadId = threadId,
            isRefreshing = isRefreshing,
            loadingDirection = loadingDirection,
            suppressInitialSync = suppressInitialSync,
            responseFilterOverlayMode = responseFilterOverlayMode,
            message = message ?: "更新に失敗しました",
            reason = "manual_refresh_failure",
            throwable = throwable,
        )
    }
}
