/*
 * Runs a user-started thread refresh and sends its outcome to the reader's error state.
 * runReaderFetchCatching wraps refreshReader, and its result picks one follow-up: clearReaderError
 * tagged "manual_refresh_success", or setReaderError tagged "manual_refresh_failure" with the
 * throwable. The caller owns every Compose state holder, and the helpers change them in place, so
 * this function returns nothing and only routes state.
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
 * The first group of holders goes to refreshReader. debugEventSink, scope, errorMessage and the
 * two trailing flags are used only to report the outcome, and both reporting helpers get the same
 * flags unchanged.
 */
internal suspend fun runManualRefresh(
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
    responseFilterOverlayMode: Boolean
) {
    // A failure inside the refresh goes to the onFailure branch. A throwable with no message is
    // reported with the fixed fallback text.
    runReaderFetchCatching {
        // Every argument is passed by name, so reordering refreshReader's parameters cannot
        // silently swap two holders of the same type, such as the Boolean flags.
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
            refreshGeneration = refreshGeneration
        )
    }.onSuccess {
        // The final true is passed by position, not by name, so it binds to whichever
        // clearReaderError parameter follows reason.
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
            true
        )
    }.onFailure { throwable ->
        setReaderError(
            debugEventSink = debugEventSink,
            scope = scope,
            errorMessage = errorMessage,
            threadId = threadId,
            suppressInitialSync = suppressInitialSync,
            responseFilterOverlayMode = responseFilterOverlayMode,
            isRefreshing = isRefreshing,
            loadingDirection = loadingDirection,
            message = throwable.message ?: "更新に失敗しました",
            reason = "manual_refresh_failure",
            throwable = throwable
        )
    }
}
