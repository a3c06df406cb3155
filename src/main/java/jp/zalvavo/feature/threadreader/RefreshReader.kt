/*
 * The reader's refresh: asks the repository to reload the pages around the responses in view and
 * keeps the reader's refresh state. A refresh already running is joined instead of started twice.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import jp.zalvavo.core.database.ResponseAnchorRow
import jp.zalvavo.core.database.ResponseRow
import jp.zalvavo.core.repository.ThreadRepository
import jp.zalvavo.core.repository.readerPage
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job

/**
 * Returns the number of responses the refresh inserted. Focus numbers come first, then the
 * initial response and the responses in view. When the first pages of an empty thread arrive,
 * the cached snapshot is reloaded so they show before the observed rows catch up.
 */
internal suspend fun refreshReader(
    repository: ThreadRepository,
    threadId: String,
    initialResponseNo: Int?,
    viewportResponseNos: State<List<Int>>,
    activeRefresh: MutableState<CompletableDeferred<Int>?>,
    refreshOwner: MutableState<Job?>,
    isRefreshing: MutableState<Boolean>,
    confirmedEmptyOnRefresh: MutableState<Boolean>,
    startedAtLatestOnOpen: State<Boolean?>,
    loadingDirection: State<LoadingDirection?>,
    lastViewedAtOpen: State<Int?>,
    confirmedLatestTailPageOnOpen: MutableState<Int?>,
    cachedResponseRows: MutableState<List<ResponseRow>>,
    cachedAnchorRows: MutableState<List<ResponseAnchorRow>>,
    cachedResponseCount: MutableIntState,
    observedResponseRows: State<List<ResponseRow>>,
    refreshGeneration: MutableIntState,
    requestedFocusResponseNos: List<Int> = emptyList(),
): Int {
    activeRefresh.value?.let { return it.await() }
    val refresh = CompletableDeferred<Int>()
    activeRefresh.value = refresh
    refreshOwner.value = coroutineContext[Job]
    isRefreshing.value = true
    val latestFirst = startedAtLatestOnOpen.value == true
    try {
        val inserted = repository.refreshReaderResponses(
            threadId = threadId,
            latestFirst = latestFirst,
            visibleResponseNos = (requestedFocusResponseNos + listOfNotNull(initialResponseNo) + viewportResponseNos.value).distinct(),
            onFreshPageSaved = { page, total ->
                val snapshot = repository.getCachedThreadSnapshot(threadId)
                cachedResponseRows.value = snapshot.responseRows
                cachedAnchorRows.value = snapshot.anchorRows
                cachedResponseCount.intValue = snapshot.responseCount
                if (latestFirst && page == readerPage(total)) {
                    confirmedLatestTailPageOnOpen.value = page
                }
            },
        )
        confirmedEmptyOnRefresh.value = inserted == 0 &&
            observedResponseRows.value.isEmpty() &&
            cachedResponseRows.value.isEmpty()
        refreshGeneration.intValue += 1
        refresh.complete(inserted)
        return inserted
    } catch (error: Throwable) {
        refresh.completeExceptionally(error)
        throw error
    } finally {
        if (activeRefresh.value === refresh) {
            activeRefresh.value = null
            refreshOwner.value = null
        }
        isRefreshing.value = false
    }
}
