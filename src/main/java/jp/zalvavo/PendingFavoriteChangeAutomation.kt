/*
 * Runs a pending next-thread favorite change only while the favorites tab, index 1, is on screen
 * with no overlay open, passing the change on to applyNextThreadFavoriteAutomation.
 */
package jp.zalvavo

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import jp.zalvavo.feature.threadreader.PendingNextThreadFavoriteChange

internal suspend fun applyPendingFavoriteChangeAutomation(
    overlayStack: SnapshotStateList<OverlayDestination>,
    pendingFavoriteChange: PendingNextThreadFavoriteChange?,
    favoriteReaderId: String?,
    favoriteReaderRouteKey: Long?,
    selectedIndex: MutableState<Int>,
    appContainer: BsAppContainer,
    context: Context,
) {
    // Any other tab or a pushed overlay leaves the pending change untouched.
    if (selectedIndex.value != 1 || overlayStack.isNotEmpty()) {
        return
    }
    // A null pending change does nothing; otherwise applyOnce gets the opened thread id and route
    // key.
    pendingFavoriteChange?.applyOnce(
        openedThreadId = favoriteReaderId,
        openedThreadRouteKey = favoriteReaderRouteKey,
    ) { change ->
        applyNextThreadFavoriteAutomation(
            appContainer = appContainer,
            context = context,
            change = change,
        )
    }
}
