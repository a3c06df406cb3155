/*
 * Shows a modal notice that a refresh is already running, and picks the body text by whether
 * another group or this group is refreshing.
 */
package jp.zalvavo.feature.favorites

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import jp.zalvavo.core.designsystem.BsActionButton

/**
 * Declared as a top-level const, so other code can show the same busy text.
 */
const val otherFavoriteGroupRefreshingMessage =
    "他のグループを更新中です。\n完了後に再度更新してください。"

@Composable
fun FavoriteRefreshBusyDialog(
    otherGroupRefreshing: Boolean,
    onDismiss: () -> Unit,
) {
    // The dialog keeps no visibility state, so the caller must stop composing it when onDismiss
    // fires.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text("更新中")
        },
        text = {
            Text(
                text = if (otherGroupRefreshing) {
                    otherFavoriteGroupRefreshingMessage
                } else {
                    "このグループは更新中です。\n完了までお待ちください。"
                },
            )
        },
        confirmButton = {
            BsActionButton(
                text = "閉じる",
                onClick = onDismiss,
            )
        },
    )
}
