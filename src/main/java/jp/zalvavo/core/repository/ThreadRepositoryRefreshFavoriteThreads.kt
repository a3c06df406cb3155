package jp.zalvavo.core.repository

import java.util.concurrent.CancellationException
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Mutex

internal suspend fun ThreadRepository.refreshFavoriteThreadsBody(
    groupKey: Long?,
    onProgress: (suspend (ThreadRepository.FavoriteRefreshProgress) -> Unit)?,
    onBoardRefreshing: (suspend (String) -> Unit)?
): ThreadRepository.FavoriteRefreshResult {
    // One wall-clock stamp is shared by every board refreshed in this run.
    val generationId = System.currentTimeMillis()
    // A board reachable from several groups is refreshed only once.
    val boards = if (groupKey == null) {
        // distinctBy keeps the first occurrence, so group order decides which route entry
        // survives.
        database.favoriteGroupDao()
            .getGroups()
            .flatMap { group -> database.favoriteGroupDao().getFavoriteBoardRoutes(group.favoriteGroupKey, enabledOnly = true) }
            .distinctBy { board -> board.preferredBoardRouteKey }
    } else {
        database.favoriteGroupDao()
            .getFavoriteBoardRoutes(groupKey, enabledOnly = true)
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
    var inserted = 0
    var refreshedBoardCount = 0
    var finishedBoardCount = 0
    val failures = mutableListOf<ThreadRepository.FavoriteRefreshBoardFailure>()
    try {
        // Reports the total board count with zero progress before any board finishes, so listeners
        // know the denominator up front.
        onProgress?.invoke(
            ThreadRepository.FavoriteRefreshProgress(boardCount = boards.size, refreshedBoardCount = 0, threadCount = 0)
        )
        // The board refreshes update the shared counters through these getter and setter lambdas,
        // and this mutex is passed along to guard those updates.
        val progressMutex = Mutex()
        val completedOutcomes = sortedMapOf<Long, ThreadRepository.FavoriteBoardRefreshOutcome>()
        // supervisorScope keeps one board's failure from cancelling the other boards; failed
        // boards come back as unsuccessful outcomes instead of throwing.
        val outcomes = supervisorScope {
            refreshFavoriteBoards(
                boards = boards,
                generationId = generationId,
                progressMutex = progressMutex,
                completedOutcomes = completedOutcomes,
                onBoardRefreshing = onBoardRefreshing,
                insertedRef = { inserted },
                setInserted = { value -> inserted = value },
                refreshedBoardCountRef = { refreshedBoardCount },
                setRefreshedBoardCount = { value -> refreshedBoardCount = value },
                finishedBoardCountRef = { finishedBoardCount },
                setFinishedBoardCount = { value -> finishedBoardCount = value },
                onProgress = onProgress
            )
        }
        // Only unsuccessful outcomes become failures, so an empty list means every board
        // succeeded.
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
            refreshedBoardCount = refreshedBoardCount,
            failures = failures,
            threadCount = inserted
        )
        if (result.hasFailures) {
            debugEventSink.record(
                event = "favorite_refresh_partial_done",
                fields = mapOf(
                    "boardCount" to boards.size,
                    "refreshedBoardCount" to refreshedBoardCount,
                    "failedBoardCount" to failures.size,
                    "failedBoards" to failures.joinToString(",") { failure -> failure.boardId },
                    "inserted" to inserted
                )
            )
        } else {
            debugEventSink.record(
                event = "favorite_refresh_done",
                fields = mapOf(
                    "boardCount" to boards.size,
                    "inserted" to inserted
                )
            )
        }
        return result
    } catch (error: CancellationException) {
        debugEventSink.record(
            event = "favorite_refresh_cancelled",
            fields = mapOf(
                "boardCount" to boards.size,
                "insertedBeforeCancel" to inserted,
                "exception" to error::class.java.name,
                "message" to error.message
            )
        )
        throw error
    } catch (error: Throwable) {
        debugEventSink.record(
            event = "favorite_refresh_failed",
            fields = mapOf(
                "boardCount" to boards.size,
                "insertedBeforeFailure" to inserted,
                "exception" to error::class.java.name,
                "message" to error.message
            )
        )
        throw error
    }
}
