/*
 * Applies a pending next-thread favorite change through applyNextThreadFavoriteAutomation, but
 * only while the favorites tab is shown with an empty overlay stack. applyOnce receives the reader
 * id and route key along with the automation block.
 */
package jp.zalvavo

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import jp.zalvavo.feature.threadreader.PendingNextThreadFavoriteChange

internal class PendingFavoriteChangeApplier(
    private val selectedIndex: MutableState<Int>,
    private val overlayStack: SnapshotStateList<OverlayDestination>,
    private val pendingFavoriteChange: PendingNextThreadFavoriteChange?,
    private val favoriteReaderId: String?,
    private val favoriteReaderRouteKey: Long?,
    private val appContainer: BsAppContainer,
    private val context: Context,
) {
    suspend operator fun invoke() {
        // Only apply while the favorites tab (index 1) is shown without overlays.
        if (selectedIndex.value != 1 || overlayStack.isNotEmpty()) return
        // A null pendingFavoriteChange skips applyOnce entirely, so no automation runs.
        pendingFavoriteChange?.applyOnce(
            favoriteReaderId,
            favoriteReaderRouteKey,
        ) { change ->
            applyNextThreadFavoriteAutomation(appContainer, context, change)
        }
    }
}
