/*
 * Follows the same flow as the reader variant, but for a response filter overlay. When this exact
 * destination is topmost, its pending favorite change goes to applyOnce with the shown thread id
 * and route key, and applyNextThreadFavoriteAutomation as the action.
 */
package jp.zalvavo

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList

private class ResponseFilterPendingFavoriteChange(
    private val overlayStack: SnapshotStateList<OverlayDestination>,
    private val destination: OverlayDestination,
    private val overlayIndex: Int,
    private val appContainer: BsAppContainer,
    private val context: Context
) {
    suspend operator fun invoke(): Unit {
        if (
            overlayStack.lastOrNull() == destination &&
            overlayIndex == overlayStack.lastIndex
        ) {
            // destination is declared as OverlayDestination, and each cast throws
            // ClassCastException unless it is a ResponseFilterReader, so callers must pass one.
            val pendingFavoriteChange =
                (destination as OverlayDestination.ResponseFilterReader)
                    .pendingFavoriteChange
            if (pendingFavoriteChange != null) {
                val sourceThreadId = (destination as OverlayDestination.ResponseFilterReader).threadId
                val sourceThreadRouteKey = (destination as OverlayDestination.ResponseFilterReader).threadRouteKey
                pendingFavoriteChange.applyOnce(
                    openedThreadId = sourceThreadId,
                    openedThreadRouteKey = sourceThreadRouteKey
                ) { pending ->
                    applyNextThreadFavoriteAutomation(appContainer, context, pending)
                }
            }
        }
    }
}
