/*
 * Refreshes one favorite board while holding a semaphore permit, sharing a mutex, an active-board
 * map and counters with the calls it runs alongside. The board's display name goes into the map
 * before the refresh and comes out in a finally block, and each change republishes the joined
 * names. After the refresh, the counters are updated under the mutex and a progress snapshot is
 * sent.
 */
package jp.zalvavo.core.repository

import jp.zalvavo.core.database.v2.V2FavoriteGroupBoardRouteRow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import java.util.SortedMap
import kotlin.jvm.internal.Ref

internal suspend fun ThreadRepository.refreshFavoriteBoardOutcome(
    semaphore: Semaphore,
    row: V2FavoriteGroupBoardRouteRow,
    progressMutex: Mutex,
    now: Long,
    activeBoards: SortedMap<Int, String>,
    index: Int,
    onBoardRefreshing: (suspend (String) -> Unit)?,
    totalInserted: Ref.IntRef,
    refreshedBoardCount: Ref.IntRef,
    checkedBoardCount: Ref.IntRef,
    onProgress: (suspend (ThreadRepository.FavoriteRefreshProgress) -> Unit)?,
    boardRoutes: List<V2FavoriteGroupBoardRouteRow>,
): ThreadRepository.FavoriteBoardRefreshOutcome = semaphore.withPermit {
    val runtimeBoardRoute = database.catalogDao().getRuntimeBoardRoute(row.preferredBoardRouteKey)
    // Falls back to the board key's text when no runtime route is found.
    val boardName = runtimeBoardRoute?.boardName ?: row.boardKey.toString()
    progressMutex.withLock {
        activeBoards[index] = boardName
        // The map is sorted by index, so names join in index order: entries 0 and 2 give "A / C".
        onBoardRefreshing?.invoke(activeBoards.values.joinToString(" / "))
    }
    try {
        refreshFavoriteBoardCatching(
            row.preferredBoardRouteKey,
            now,
        ).also { outcome ->
            progressMutex.withLock {
                totalInserted.element += outcome.inserted
                if (outcome.isSuccess) {
                    refreshedBoardCount.element += 1
                }
                checkedBoardCount.element += 1
                // Failures are derived as checked minus refreshed, so 5 checked and 3 refreshed
                // reports 2 failed.
                onProgress?.invoke(
                    ThreadRepository.FavoriteRefreshProgress(
                        totalBoards = boardRoutes.size,
                        checkedBoards = checkedBoardCount.element,
                        failedBoards = checkedBoardCount.element - refreshedBoardCount.element,
                    )
                )
            }
        }
    } finally {
        // Runs even if the refresh throws, so a finished board never stays listed as active.
        progressMutex.withLock {
            activeBoards.remove(index)
            onBoardRefreshing?.invoke(activeBoards.values.joinToString(" / "))
        }
    }
}
