/*
 * Applies a pending next-thread favorite change once the user is back on the home screen, handing
 * the actual automation to applyNextThreadFavoriteAutomation with the app container and context.
 */
package jp.zalvavo

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import jp.zalvavo.feature.threadreader.PendingNextThreadFavoriteChange

internal suspend fun applyPendingHomeChange(
    overlayStack: SnapshotStateList<OverlayDestination>,
    pendingHomeChange: PendingNextThreadFavoriteChange?,
    homeReaderId: String,
    homeReaderRouteKey: Long?,
    selectedIndex: MutableState<Int>,
    appContainer: BsAppContainer,
    context: Context,
) {
    // ホーム画面に戻ったタイミングで 1 回だけ反映する。
    if (selectedIndex.value != 0 || overlayStack.isNotEmpty()) return
    // A null pending change does nothing; applyOnce gets the home reader's id and route key
    // together with the automation callback.
    pendingHomeChange?.applyOnce(
        homeReaderId,
        homeReaderRouteKey,
        { change ->
            applyNextThreadFavoriteAutomation(
                appContainer,
                context,
                change,
            )
        },
    )
}
