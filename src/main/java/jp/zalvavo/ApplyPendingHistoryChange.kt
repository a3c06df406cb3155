/*
 * Applies a pending favorite change from the history reader only when selected index is 2, no
 * overlay is open and a change exists.
 */
package jp.zalvavo

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import jp.zalvavo.feature.threadreader.PendingNextThreadFavoriteChange

/** 履歴リーダーで保留中のお気に入り変更を一度だけ適用します。 */
internal suspend fun applyPendingHistoryChange(
    overlayStack: SnapshotStateList<OverlayDestination>,
    pendingHistoryChange: PendingNextThreadFavoriteChange?,
    historyReaderId: String?,
    historyReaderRouteKey: Long?,
    selectedIndex: MutableState<Int>,
    container: BsAppContainer,
    context: Context
) {
    if (selectedIndex.value == 2 && overlayStack.isEmpty() && pendingHistoryChange != null) {
        // applyOnce passes its change to the lambda, which forwards it with container and context
        // to the favorite automation.
        pendingHistoryChange.applyOnce(historyReaderId, historyReaderRouteKey) {
            applyNextThreadFavoriteAutomation(container, context, it)
        }
    }
}
