/*
 * Forwards every reader state holder to refreshReader in the same order and returns its Int
 * result. The same holder objects are passed, not copies, so any writes made through them reach
 * the caller's state.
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
 * Arguments are positional, so their order must match refreshReader's parameter list. Swapping two
 * holders of the same type, such as isRefreshing and confirmedEmptyOnRefresh, would still compile
 * but would mix up their state. observedResponseRows arrives as a read-only State, so this path
 * can only pass it along for reading.
 */
private suspend fun runRefreshReader(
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
): Int =
    // The last parameter of refreshReader is left at its default.
    refreshReader(
        repository,
        threadId,
        initialResponseNo,
        viewportResponseNos,
        activeRefresh,
        refreshOwner,
        isRefreshing,
        confirmedEmptyOnRefresh,
        startedAtLatestOnOpen,
        loadingDirection,
        lastViewedAtOpen,
        confirmedLatestTailPageOnOpen,
        cachedResponseRows,
        cachedAnchorRows,
        cachedResponseCount,
        observedResponseRows,
        refreshGeneration,
    )
