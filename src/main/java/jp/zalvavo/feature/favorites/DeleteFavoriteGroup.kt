package jp.zalvavo.feature.favorites

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import jp.zalvavo.core.database.v2.DeleteFavoriteGroupResult
import jp.zalvavo.core.database.v2.FavoriteGroupRepository
import jp.zalvavo.core.database.v2.V2FavoriteGroupSummaryRow
import kotlinx.coroutines.CoroutineScope

/**
 * The dialog state is cleared only after a successful delete, so on failure the dialog stays open
 * for another try.
 */
private suspend fun deleteFavoriteGroup(
    repository: FavoriteGroupRepository,
    group: V2FavoriteGroupSummaryRow,
    deleteTargetKey: MutableState<Long>,
    assignedBoardCount: Int,
    deleteGroupState: MutableState<V2FavoriteGroupSummaryRow?>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    val result = repository.deleteGroup(
        groupKey = group.favoriteGroupKey,
        targetGroupKey = deleteTargetKey.value.takeIf { assignedBoardCount > 0 },
    )
    if (result is DeleteFavoriteGroupResult.Deleted) {
        deleteGroupState.value = null
    }
    // Every result, failure included, is shown with the group's name.
    showMessage(scope, snackbarHostState, result.toUserMessage(group.name))
}
