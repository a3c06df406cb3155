/*
 * Applies a pending favorite change for the history reader's next thread, only while tab index 2
 * is selected and no overlay is open.
 */
package jp.zalvavo

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import jp.zalvavo.feature.threadreader.PendingNextThreadFavoriteChange

private suspend fun applyPendingHistoryFavoriteChange(
    overlayStack: SnapshotStateList<OverlayDestination>,
    pendingHistoryChange: PendingNextThreadFavoriteChange?,
    historyReaderId: String?,
    historyReaderRouteKey: Long?,
    selectedIndex: MutableState<Int>,
    appContainer: BsAppContainer,
    context: Context,
) {
    if (selectedIndex.value == 2 && overlayStack.isEmpty()) {
        // If there is no pending change, nothing runs. Otherwise the change is handed to
        // applyNextThreadFavoriteAutomation.
        pendingHistoryChange?.applyOnce(
            openedThreadId = historyReaderId,
            openedThreadRouteKey = historyReaderRouteKey,
        ) { change ->
            applyNextThreadFavoriteAutomation(
                appContainer = appContainer,
                context = context,
                change = change,
            )
        }
    }
}
