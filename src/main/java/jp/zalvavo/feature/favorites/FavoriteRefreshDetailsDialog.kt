/*
 * Shows refresh details in a modal dialog where the text can be scrolled, selected and copied. The
 * close button and an outside dismissal both call onDismiss, and the other button puts the whole
 * details string on the clipboard.
 */
package jp.zalvavo.feature.favorites

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import jp.zalvavo.core.designsystem.BsActionButton
import jp.zalvavo.core.designsystem.BsActionStyle

@Composable
fun FavoriteRefreshDetailsDialog(
    details: String,
    onDismiss: () -> Unit,
) {
    // Read here during composition because the click lambda below is not composable and cannot
    // read a CompositionLocal itself.
    val clipboardManager = LocalClipboardManager.current
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("更新完了") },
        text = {
            SelectionContainer {
                // Vertical scrolling keeps a long multi-board report inside the dialog, and the
                // test tag gives UI tests a handle on the body.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .testTag("favorite-refresh-details"),
                ) {
                    // SelectionContainer lets the user copy part of the text by hand, while the
                    // copy button always copies all of it.
                    Text(
                        text = details,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
        confirmButton = {
            BsActionButton(text = "閉じる", onClick = onDismiss)
        },
        dismissButton = {
            BsActionButton(
                text = "コピー",
                style = BsActionStyle.Secondary,
                onClick = { clipboardManager.setText(AnnotatedString(details)) },
            )
        },
    )
}
