/*
 * Applies a pending next-thread favorite change only while the home tab is showing with no
 * overlays, delegating the work to the favorite automation.
 */
package jp.zalvavo

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import jp.zalvavo.feature.threadreader.PendingNextThreadFavoriteChange

internal suspend fun applyPendingHomeFavoriteChange(
  overlayStack: SnapshotStateList<OverlayDestination>,
  pendingHomeChange: PendingNextThreadFavoriteChange?,
  homeReaderId: String?,
  homeReaderRouteKey: Long?,
  selectedIndex: MutableState<Int>,
  appContainer: BsAppContainer,
  context: Context
) {
  // Index 0 is treated as home; on any other tab, or with an overlay open, the change is not
  // applied on this call.
  if (selectedIndex.value != 0 || overlayStack.isNotEmpty()) return
  pendingHomeChange?.applyOnce(homeReaderId, homeReaderRouteKey) { change ->
    applyNextThreadFavoriteAutomation(appContainer = appContainer, context = context, change = change)
  }
}
