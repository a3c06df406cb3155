package jp.zalvavo.feature.favorites

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import jp.zalvavo.core.database.v2.FavoriteGroupRepository
import jp.zalvavo.core.database.v2.V2FavoriteGroupSummaryRow
import kotlinx.coroutines.CoroutineScope

/**
 * Creates a group when editing is null, otherwise renames the edited group, using the current text
 * in groupName. The repository result is turned into a user message first, and that message text
 * then decides whether the dialog state is reset. The message is shown whatever the outcome.
 */
private suspend fun saveFavoriteGroup(
    editing: V2FavoriteGroupSummaryRow?,
    repository: FavoriteGroupRepository,
    groupName: MutableState<String>,
    showCreateDialog: MutableState<Boolean>,
    editGroup: MutableState<V2FavoriteGroupSummaryRow?>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    val message = if (editing == null) {
        repository.createGroup(groupName.value).toUserMessage()
    } else {
        repository.renameGroup(editing.favoriteGroupKey, groupName.value).toUserMessage()
    }
    // The dialog closes only when the message reports success.
    val accepted = if (editing == null) message.startsWith("作成しました") else message.startsWith("変更しました")
    if (accepted) {
        // Create and edit state are reset together.
        showCreateDialog.value = false
        editGroup.value = null
    }
    showMessage(scope, snackbarHostState, message)
}
