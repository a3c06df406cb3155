/*
 * Refreshes each favorite board route concurrently and returns one outcome per route, in
 * boardRoutes order. Each route gets its own async job, and all jobs receive the same semaphore,
 * progress mutex, active board map and counter refs.
 */
package jp.zalvavo.core.repository

import java.util.SortedMap

import jp.zalvavo.core.database.v2.V2FavoriteGroupBoardRouteRow

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore

internal suspend fun ThreadRepository.refreshFavoriteOutcomes(
    boardRoutes: List<V2FavoriteGroupBoardRouteRow>,
    progressMutex: Mutex,
    now: Long,
    activeBoards: SortedMap<Int, String>,
    onBoardRefreshing: (suspend (String) -> Unit)?,
    totalInserted: Ref.IntRef,
    refreshedBoardCount: Ref.IntRef,
    checkedBoardCount: Ref.IntRef,
    onProgress: (suspend (ThreadRepository.FavoriteRefreshProgress) -> Unit)?,
): List<ThreadRepository.FavoriteBoardRefreshOutcome> {
    // Made per call, so its two-permit limit covers only the jobs of this invocation.
    val semaphore = Semaphore(2)
    // If any job throws, coroutineScope cancels the other jobs and rethrows.
    return coroutineScope {
        boardRoutes.mapIndexed { index, boardRoute ->
            async(start = CoroutineStart.UNDISPATCHED) {
                    refreshFavoriteBoardOutcome(
                        semaphore = semaphore,
                        row = boardRoute,
                        now = now,
                        progressMutex = progressMutex,
                        activeBoards = activeBoards,
                        index = index,
                        onBoardRefreshing = onBoardRefreshing,
                        totalInserted = totalInserted,
                        refreshedBoardCount = refreshedBoardCount,
                        checkedBoardCount = checkedBoardCount,
                        onProgress = onProgress,
                        boardRoutes = boardRoutes,
                    )
            }
        }.awaitAll()
    }
}
