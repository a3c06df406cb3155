/*
 * Looks up a board route in the catalog repository. When a route is found, it pushes a thread-list
 * overlay tagged with the Home source. Otherwise it shows a short toast and leaves the overlay
 * stack unchanged.
 */
package jp.zalvavo

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.snapshots.SnapshotStateList

/** ホームから板を開く。boardRouteKey が無いか `getBoardRoute` で引けないときは preferred にフォールバックする。 */
internal suspend fun navigateHomeBoardRoute(
    appContainer: BsAppContainer,
    context: Context,
    overlayStack: SnapshotStateList<OverlayDestination>,
    boardRouteKey: Long?,
    boardId: String,
    displayName: String,
) {
    val route =
        boardRouteKey
            ?.let { appContainer.catalogRepository.getBoardRoute(it) }
            ?: appContainer.catalogRepository.getPreferredBoardRoute(boardId)

    if (route == null) {
        Toast.makeText(
            context,
            "板情報を取得できません",
            Toast.LENGTH_SHORT,
        ).show()
        return
    }

    // The destination takes the resolved route's key, which can differ from boardRouteKey after
    // the fallback to the preferred route.
    overlayStack.add(
        OverlayDestination.ThreadList(
            source = OverlaySource.Home,
            boardRouteKey = route.boardRouteKey,
            boardId = boardId,
            boardName = displayName,
        ),
    )
}
