/*
 * Runs refreshReader for a tail refresh with the same state holders as the open path. It omits
 * requestedFocusResponseNos, so refreshReader's default for that parameter applies. Every holder
 * is forwarded by name and unchanged, so anything refreshReader writes to them is seen by every
 * other holder of those objects. The Int result is refreshReader's result, returned unchanged.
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
 * Unlike refreshOnOpen, this function takes no resume setting and builds no focus list.
 * lastViewedAtOpen is passed through as the holder itself, not as a value read at call time.
 */
suspend fun refreshOnTail(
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
): Int = refreshReader(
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
