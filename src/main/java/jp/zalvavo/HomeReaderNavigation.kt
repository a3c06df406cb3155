/*
 * Moves the home tab's open thread reader to a replacement thread by handing the work to
 * navigateRelatedThread and wiring the caller's home-tab Compose state into its callbacks. The
 * visibility lambda and the update lambda read and write the same MutableState holders that the
 * caller owns, so the reader's thread id, title, route key and pending favorite change are
 * replaced together.
 */
package jp.zalvavo

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import jp.zalvavo.core.database.v2.V2FavoriteThreadRow
import jp.zalvavo.core.debug.AppReaderNavigationDiagnostics
import jp.zalvavo.feature.threadreader.PendingNextThreadFavoriteChange

internal suspend fun navigateHomeReaderThread(
    homeReaderId: String?,
    selectedHomeThreadRouteKey: MutableState<Long?>,
    overlayStack: SnapshotStateList<OverlayDestination>,
    selectedIndex: MutableState<Int>,
    selectedHomeThreadId: MutableState<String?>,
    selectedHomeThreadTitle: MutableState<String>,
    homeFavoriteChange: MutableState<PendingNextThreadFavoriteChange?>,
    appContainer: BsAppContainer,
    context: Context,
    favoriteThreadRows: State<List<V2FavoriteThreadRow>>,
    autoFavoriteNextThread: State<Boolean>,
    autoUnfavoritePreviousThread: State<Boolean>,
    replacementThreadId: String?,
    replacementTitle: String?,
    useSameRouteKey: Boolean
) {
    // With no open home reader there is nothing to replace, so the call returns before building
    // any diagnostics.
    val readerThreadId = homeReaderId ?: return
    // If replacementThreadId is null, the elvis return in the threadId argument exits before
    // navigateRelatedThread runs; a non-null title is not required, since the update lambda falls
    // back to a fixed label.
    navigateRelatedThread(
        navigationDiagnostics = AppReaderNavigationDiagnostics(appContainer.debugLogRepository),
        appContainer = appContainer,
        context = context,
        favoriteThreadRows = favoriteThreadRows,
        favoriteAutoFavoriteNextThread = autoFavoriteNextThread,
        favoriteAutoUnfavoritePreviousThread = autoUnfavoritePreviousThread,
        readerId = readerThreadId,
        currentRouteKey = selectedHomeThreadRouteKey.value,
        threadId = replacementThreadId ?: return,
        isManualNavigation = useSameRouteKey,
        isCurrentReaderVisible = {
            selectedIndex.value == 0 && selectedHomeThreadId.value == readerThreadId && overlayStack.isEmpty()
        },
        updateReaderState = { routeKey, pendingChange ->
            selectedHomeThreadId.value = replacementThreadId
            selectedHomeThreadTitle.value = replacementTitle ?: "スレッド"
            selectedHomeThreadRouteKey.value = routeKey
            homeFavoriteChange.value = pendingChange
        },
    )
}
