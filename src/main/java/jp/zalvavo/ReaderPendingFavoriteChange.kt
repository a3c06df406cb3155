/*
 * Applies a reader overlay's stored pending favorite change only while that exact overlay is
 * topmost in the overlay stack. It passes applyOnce the thread id and route key being shown, with
 * applyNextThreadFavoriteAutomation as the action.
 */
package jp.zalvavo

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList

private class ReaderPendingFavoriteChange(
    private val overlayStack: SnapshotStateList<OverlayDestination>,
    private val readerDestination: OverlayDestination.Reader,
    private val overlayIndex: Int,
    private val appContainer: BsAppContainer,
    private val context: Context
) {
    suspend operator fun invoke(): Unit {
        // Both checks must hold, so an equal destination at another index, or any overlay pushed
        // above this one, leaves the change untouched.
        if (
            overlayStack.lastOrNull() == readerDestination &&
            overlayIndex == overlayStack.lastIndex
        ) {
            val pendingFavoriteChange = readerDestination.pendingFavoriteChange
            if (pendingFavoriteChange != null) {
                val sourceThreadId = readerDestination.threadId
                val sourceThreadRouteKey = readerDestination.threadRouteKey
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
