/*
 * Starts a reader refresh when a thread is opened and decides which response numbers to request
 * before handing off to refreshReader. Every state holder is forwarded untouched, so refreshReader
 * does the refresh bookkeeping for the active deferred, owning job, generation counter and caches.
 * Its Int result is returned as is.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import jp.zalvavo.core.database.ResponseAnchorRow
import jp.zalvavo.core.database.ResponseRow
import jp.zalvavo.core.repository.ThreadRepository
import jp.zalvavo.core.settings.ReaderResumePosition
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job

internal suspend fun refreshReaderFromOpen(
    repository: ThreadRepository,
    threadId: String,
    initialResponseNo: Int?,
    lastViewedAtOpenState: MutableState<Int?>,
    sessionResumePosition: ReaderResumePosition,
    viewportResponseNos: MutableState<List<Int>>,
    activeRefresh: MutableState<CompletableDeferred<Int>?>,
    refreshOwner: MutableState<Job?>,
    isRefreshing: MutableState<Boolean>,
    confirmedEmptyOnRefresh: MutableState<Boolean>,
    startedAtLatestOnOpen: MutableState<Boolean>,
    loadingDirection: MutableState<LoadingDirection?>,
    confirmedLatestTailPageOnOpen: MutableState<Int?>,
    cachedResponseRows: MutableState<List<ResponseRow>>,
    cachedAnchorRows: MutableState<List<ResponseAnchorRow>>,
    cachedResponseCount: MutableIntState,
    observedResponseRows: State<List<ResponseRow>>,
    refreshGeneration: MutableIntState
): Int {
    // Builds the response numbers whose pages should be fetched and drops nulls. The explicit
    // initialResponseNo comes first, then the last-viewed number recorded at open, but that second
    // one only when the resume setting is Previous. Example: initialResponseNo null and lastViewed
    // 120 under Previous gives [120], and under any other setting gives []. initialResponseNo 5
    // with lastViewed 120 under Previous gives [5, 120].
    val requestedPageNos =
        listOfNotNull(
            initialResponseNo,
            lastViewedAtOpenState.value?.takeIf {
                sessionResumePosition == ReaderResumePosition.Previous
            }
        )
    // lastViewedAtOpenState is passed as the holder itself, not its current value.
    return refreshReader(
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
        lastViewedAtOpen = lastViewedAtOpenState,
        confirmedLatestTailPageOnOpen = confirmedLatestTailPageOnOpen,
        cachedResponseRows = cachedResponseRows,
        cachedAnchorRows = cachedAnchorRows,
        cachedResponseCount = cachedResponseCount,
        observedResponseRows = observedResponseRows,
        refreshGeneration = refreshGeneration,
        requestedFocusResponseNos = requestedPageNos
    )
}
