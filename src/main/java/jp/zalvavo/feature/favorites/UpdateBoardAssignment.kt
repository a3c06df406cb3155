package jp.zalvavo.feature.favorites

import androidx.compose.material3.SnackbarHostState
import jp.zalvavo.core.database.v2.FavoriteGroupRepository
import jp.zalvavo.core.database.v2.V2FavoriteBoardAssignmentRow

/**
 * Moves one board into a group, or removes its assignment when the target is null. The call then
 * suspends while the outcome is shown in a snackbar.
 */
private suspend fun updateBoardAssignment(
    targetGroupKey: Long?,
    repository: FavoriteGroupRepository,
    board: V2FavoriteBoardAssignmentRow,
    snackbarHostState: SnackbarHostState,
) {
    val message = if (targetGroupKey == null) {
        repository.unassignBoard(board.boardKey).toUserMessage(board.boardName)
    } else {
        val routeKey = board.preferredBoardRouteKey
        // Assigning needs a preferred route key; without one, the repository is never called and a
        // local message naming the board is shown.
        if (routeKey == null) {
            "${board.boardName}の取得経路がないため設定できません"
        } else {
            repository.assignBoard(
                boardKey = board.boardKey,
                targetGroupKey = targetGroupKey,
                preferredBoardRouteKey = routeKey,
            ).toUserMessage(board.boardName)
        }
    }
    // showSnackbar suspends until the snackbar is dismissed, so the caller's coroutine waits here.
    snackbarHostState.showSnackbar(message)
}
