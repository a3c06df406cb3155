/*
 * Applies a reader's pending favorite change only while that reader is the topmost overlay and
 * sits at its own index.
 */
package jp.zalvavo

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList

internal suspend fun applyPendingReaderFavoriteChange(
    overlayStack: SnapshotStateList<OverlayDestination>,
    readerDestination: OverlayDestination.Reader,
    overlayIndex: Int,
    appContainer: BsAppContainer,
    context: Context
) {
    val isCurrentDestination = overlayStack.lastOrNull() == readerDestination && overlayIndex == overlayStack.lastIndex
    if (isCurrentDestination) {
        // Does nothing when no change is pending; otherwise applyOnce gets the thread id, the
        // route key and the automation lambda.
        readerDestination.pendingFavoriteChange?.applyOnce(
            readerDestination.threadId,
            readerDestination.threadRouteKey,
            applyNextThreadFavoriteRef(appContainer, context)
        )
    }
}
