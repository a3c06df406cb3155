/*
 * Delegates a reader refresh to refreshReader, passing each of its arguments under the same
 * parameter name and returning that call's nullable Int unchanged. All refresh logic sits in the
 * callee, and this wrapper adds no work before or after it. The state it passes in covers the
 * viewport, the active refresh and its owning job, the cached rows and counts, and a refresh
 * generation counter.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import jp.zalvavo.core.database.ResponseAnchorRow
import jp.zalvavo.core.database.ResponseRow
import jp.zalvavo.core.repository.ThreadRepository
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job

/**
 * Compose state holders are passed as the holders themselves, not their current values, so
 * refreshReader can write to the caller's MutableState and MutableIntState fields.
 * observedResponseRows is typed as read-only State, so through this parameter the callee can read
 * it but cannot assign it.
 */
private suspend fun refreshReaderLoad(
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
): Int? = refreshReader(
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
