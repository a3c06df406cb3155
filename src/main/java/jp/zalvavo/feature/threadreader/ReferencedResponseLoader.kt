/*
 * Loads the pages that hold a list of referenced response numbers, one sequential fetch per block.
 * Each block's numbers are removed from loadingAnchorTargets as soon as its fetch ends. After all
 * blocks, the shared error state is updated once: clearReaderError if every fetch succeeded,
 * otherwise setReaderError with the first failure.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.repository.ThreadRepository

private class ReferencedResponseLoader(
    private val pendingResponseNos: List<Int>,
    private val repository: ThreadRepository,
    private val threadId: String,
    private val loadingAnchorTargets: MutableState<Set<Int>>,
    private val debugEventSink: DebugEventSink,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val errorMessage: MutableState<String?>,
    private val isRefreshing: MutableState<Boolean>,
    private val loadingDirection: MutableState<LoadingDirection?>,
    private val suppressInitialSync: Boolean,
    private val responseFilterOverlayMode: Boolean,
) : suspend (kotlinx.coroutines.CoroutineScope) -> kotlin.Unit {
    override suspend operator fun invoke(coroutineScope: kotlinx.coroutines.CoroutineScope) {
        // Blocks are keyed by (n coerced to at least 1, minus 1) / 50. So [3, 49, 51, 120] gives
        // keys 0, 0, 1, 2 and fetches with 3, 51 and 120, and zero or negative numbers land in
        // block 0. An empty list makes no fetch and reports success.
        var firstError: Throwable? = null
        // One fetch per block of 50 responses; only the first error is reported.
        pendingResponseNos
            .groupBy { responseNo -> (responseNo.coerceAtLeast(1) - 1) / 50 }
            .values
            .forEach { responsesInPage ->
                runReaderFetchCatching(
                    ResponsePageFetch(
                        repository = repository,
                        threadId = threadId,
                        responseNo = responsesInPage.first(),
                    ),
                ).onFailure { error ->
                    if (firstError == null) {
                        // Later failures are dropped, so the reported error comes from the
                        // earliest failing block in first-appearance order of the keys.
                        firstError = error
                    }
                }
                // This runs after success and failure alike, so no number stays marked as loading
                // once its block is done.
                loadingAnchorTargets.value = loadingAnchorTargets.value - responsesInPage.toSet()
            }
        // Copied into a val because a var captured and changed inside a lambda cannot be
        // smart-cast to non-null.
        val referencedFetchError = firstError
        if (referencedFetchError == null) {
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
                loadingDirection = loadingDirection,
                isRefreshing = isRefreshing,
                message = referencedFetchError.message ?: "参照レスの取得に失敗しました",
                reason = "referenced_response_fetch_failure",
                throwable = referencedFetchError,
            )
        }
    }
}
