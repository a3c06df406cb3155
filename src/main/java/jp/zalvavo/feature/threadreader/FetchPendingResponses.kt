/*
 * Fetches the pages holding a list of pending referenced response numbers, then updates the shared
 * reader error state once for the whole batch. Numbers are bucketed by page, and one repository
 * fetch runs per bucket. Each bucket's numbers leave the loading-anchor set when its fetch ends.
 * The error is then cleared if every fetch succeeded, or set from the first failure.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.repository.ThreadRepository
import kotlinx.coroutines.CoroutineScope

internal class FetchPendingResponses(
    private val pendingResponseNos: List<Int>,
    private val repository: ThreadRepository,
    private val threadId: String,
    private val loadingAnchorTargets: MutableState<Set<Int>>,
    private val debugEventSink: DebugEventSink,
    private val scope: CoroutineScope,
    private val errorMessage: MutableState<String?>,
    private val isRefreshing: MutableState<Boolean>,
    private val loadingDirection: MutableState<LoadingDirection?>,
    private val suppressInitialSync: Boolean,
    private val responseFilterOverlayMode: Boolean,
) {
    suspend operator fun invoke() {
        // Only the first failure is kept, and the remaining pages are still fetched after one
        // fails.
        var firstError: Throwable? = null
        // One fetch per page of 50 responses
        pendingResponseNos
            .groupBy { responseNo -> ((responseNo.coerceAtLeast(1) - 1) / 50) }
            .forEach { (_, responseNumbersInPage) ->
                val targetResponseNo = responseNumbersInPage.first()
                // Example: numbers 3, 48 and 120 fall into buckets 0, 0 and 2, so only 3 and 120
                // are requested; a number of 0 or less counts as 1 and joins bucket 0.
                runReaderFetchCatching {
                    repository.fetchResponsePage(threadId = threadId, responseNo = targetResponseNo)
                }.onFailure { exception ->
                    if (firstError == null) {
                        firstError = exception
                    }
                }
                // Runs on success and failure alike, so these numbers never stay marked as
                // loading.
                loadingAnchorTargets.value = loadingAnchorTargets.value - responseNumbersInPage.toSet()
            }

        // Copied to a val so it can be smart-cast; an empty list leaves it null, so the error is
        // still cleared.
        val error = firstError
        if (error == null) {
            clearReaderError(
                debugEventSink = debugEventSink,
                scope = scope,
                errorMessage = errorMessage,
                threadId = threadId,
                isRefreshing = isRefreshing,
                loadingDirection = loadingDirection,
                suppressInitialSync = suppressInitialSync,
                responseFilterOverlayMode = responseFilterOverlayMode,
                reason = "referenced_response_fetch_success",
            )
        } else {
            setReaderError(
                debugEventSink = debugEventSink,
                scope = scope,
                errorMessage = errorMessage,
                threadId = threadId,
                suppressInitialSync = suppressInitialSync,
                responseFilterOverlayMode = responseFilterOverlayMode,
                isRefreshing = isRefreshing,
                loadingDirection = loadingDirection,
                message = error.message ?: "参照レスの取得に失敗しました",
                reason = "referenced_response_fetch_failure",
                throwable = error,
            )
        }
    }
}
