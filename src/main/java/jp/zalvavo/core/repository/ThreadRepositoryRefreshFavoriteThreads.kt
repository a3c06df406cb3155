/*
 * Refreshes the threads of favorite boards, either for one favorite group or for every group, and
 * returns how many boards were refreshed, which ones failed and how many threads were inserted.
 * Boards are collected with completed entries excluded, then deduplicated and handed to
 * refreshFavoriteOutcomes inside a supervisorScope. That helper updates IntRef counters shared
 * with this function under a mutex and reports progress. Failed outcomes become failure records,
 * and each exit path records its own debug event before returning or rethrowing.
 */
package jp.zalvavo.core.repository

import java.util.concurrent.CancellationException
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Mutex
import kotlin.jvm.internal.Ref

internal suspend fun ThreadRepository.refreshFavoriteThreadsBody(
    groupKey: Long?,
    onProgress: (suspend (ThreadRepository.FavoriteRefreshProgress) -> Unit)?,
    onBoardRefreshing: (suspend (String) -> Unit)?
): ThreadRepository.FavoriteRefreshResult {
    // The start time in milliseconds is passed to the board refreshes as their now value.
    val generationId = System.currentTimeMillis()
    // A board reachable from several groups is refreshed only once.
    val boards = if (groupKey == null) {
        // With no group key, the board routes of every group are concatenated before
        // deduplication.
        database.favoriteGroupDao()
            .getGroups()
            .flatMap { group -> database.favoriteGroupDao().getFavoriteBoardRoutes(group.favoriteGroupKey, excludeCompleted = true) }
            .distinctBy { board -> board.preferredBoardRouteKey }
    } else {
        database.favoriteGroupDao()
            .getFavoriteBoardRoutes(groupKey, excludeCompleted = true)
            .distinctBy { board -> board.preferredBoardRouteKey }
    }
    debugEventSink.record(
        event = "favorite_refresh_start",
        fields = mapOf(
            "groupKey" to groupKey,
            "boardCount" to boards.size,
            "boardRouteKeys" to boards.joinToString(",") { board -> board.preferredBoardRouteKey.toString() },
            "concurrency" to 2
        )
    )
    // IntRef lets refreshFavoriteOutcomes change the counts in place. Because inserted is also
    // read in the catch blocks, the cancel and failure events report the work done before the
    // interruption.
    val inserted = Ref.IntRef()
    val refreshedBoardCount = Ref.IntRef()
    val finishedBoardCount = Ref.IntRef()
    val failures = mutableListOf<ThreadRepository.FavoriteRefreshBoardFailure>()
    try {
        // Progress is reported once with zero checked boards, so a listener learns the total
        // before any board finishes.
        onProgress?.invoke(
            ThreadRepository.FavoriteRefreshProgress(totalBoards = boards.size, checkedBoards = 0, failedBoards = 0)
        )
        // The board refreshes update the shared counters, and this mutex is passed along to guard
        // those updates.
        val progressMutex = Mutex()
        // Under supervisorScope, a failing child coroutine does not cancel its siblings.
        val outcomes = supervisorScope {
            refreshFavoriteOutcomes(
                boardRoutes = boards,
                now = generationId,
                progressMutex = progressMutex,
                activeBoards = sortedMapOf(),
                onBoardRefreshing = onBoardRefreshing,
                totalInserted = inserted,
                refreshedBoardCount = refreshedBoardCount,
                checkedBoardCount = finishedBoardCount,
                onProgress = onProgress
            )
        }
        // Only outcomes whose isSuccess is false become failures. refreshedBoardCount is read from
        // the shared counter, not derived from these outcomes.
        failures += outcomes
            .filterNot { outcome -> outcome.isSuccess }
            .map { outcome ->
                ThreadRepository.FavoriteRefreshBoardFailure(
                    outcome.boardId,
                    outcome.boardName,
                    outcome.failureMessage
                )
            }
        val result = ThreadRepository.FavoriteRefreshResult(
            boardCount = boards.size,
            refreshedBoardCount = refreshedBoardCount.element,
            failedBoards = failures,
            inserted = inserted.element
        )
        // A single failed board makes the run partial rather than done.
        if (result.hasFailures) {
            debugEventSink.record(
                event = "favorite_refresh_partial_done",
                fields = mapOf(
                    "boardCount" to boards.size,
                    "refreshedBoardCount" to refreshedBoardCount.element,
                    "failedBoardCount" to failures.size,
                    "failedBoards" to failures.joinToString(",") { failure -> failure.boardId },
                    "inserted" to inserted.element
                )
            )
        } else {
            debugEventSink.record(
                event = "favorite_refresh_done",
                fields = mapOf(
                    "boardCount" to boards.size,
                    "inserted" to inserted.element
                )
            )
        }
        return result
    } catch (error: CancellationException) {
        // Cancellation is caught before the general Throwable handler so it gets its own event,
        // and it is then rethrown so the coroutine still cancels.
        debugEventSink.record(
            event = "favorite_refresh_cancelled",
            fields = mapOf(
                "boardCount" to boards.size,
                "insertedBeforeCancel" to inserted.element,
                "exception" to error::class.java.name,
                "message" to error.message
            )
        )
        throw error
    } catch (error: Throwable) {
        // Any other error is logged with the number of threads inserted so far and then rethrown,
        // so the caller gets no result.
        debugEventSink.record(
            event = "favorite_refresh_failed",
            fields = mapOf(
                "boardCount" to boards.size,
                "insertedBeforeFailure" to inserted.element,
                "exception" to error::class.java.name,
                "message" to error.message
            )
        )
        throw error
    }
}
