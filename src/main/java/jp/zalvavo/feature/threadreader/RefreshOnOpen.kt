/*
 * Runs refreshReader when a thread is opened, forwarding every shared Compose state holder by name
 * and unchanged, and adds a list of response numbers for refreshReader to focus. The list starts
 * with the requested initial response number when there is one. The last viewed response number
 * follows only when the resume setting is Previous and that value is non-null. listOfNotNull drops
 * missing entries, so the list can hold zero, one or two numbers. The Int result is
 * refreshReader's result, returned unchanged.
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

/**
 * Example: initialResponseNo 120 and lastViewedAtOpen 85 with Previous give [120, 85]. Any other
 * resume setting gives [120]. No initial number and a null last viewed value give an empty list.
 * lastViewedAtOpen is read once, when the call starts.
 */
suspend fun refreshOnOpen(
    repository: ThreadRepository,
    threadId: String,
    initialResponseNo: Int?,
    lastViewedAtOpen: MutableState<Int?>,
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
    requestedFocusResponseNos = listOfNotNull(
        initialResponseNo,
        lastViewedAtOpen.value.takeIf { lastViewed ->
            sessionResumePosition == ReaderResumePosition.Previous && lastViewed != null
        },
    ),
)
