/*
 * Shows a confirmation dialog that asks whether to delete the migration target database and
 * migrate again from the source, names both databases and warns that changes made after migration
 * are lost. The caller owns all state: it sets checking while it verifies the source, passes error
 * when that fails, and handles onConfirm or onDismiss. While checking is true every exit is
 * closed: both buttons are disabled and ignore clicks, back press and outside taps do nothing, and
 * a progress bar with a status line appears.
 */
package jp.zalvavo.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

@Composable
fun MigrationEvaluationResetDialog(
    sourceName: String,
    targetName: String,
    checking: Boolean,
    error: String?,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The body Column and the effect below share this scroll state, so the effect can move the
    // body.
    val scroll = rememberScrollState()
    // Bring a newly shown error into view
    LaunchedEffect(error) { if (error != null) scroll.animateScrollTo(0) }
    AlertDialog(
        onDismissRequest = { if (!checking) onDismiss() },
        confirmButton = {
            TextButton(
                onClick = { if (!checking) onConfirm() },
                enabled = !checking,
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
            ) {
                // While the check runs the label changes, so the disabled button shows why it
                // cannot be pressed.
                Text(if (checking) "確認中…" else "予約して終了")
            }
        },
        dismissButton = {
            TextButton(onClick = { if (!checking) onDismiss() }, enabled = !checking) { Text("キャンセル") }
        },
        modifier = modifier,
        properties = DialogProperties(
            dismissOnBackPress = !checking,
            dismissOnClickOutside = !checking
        ),
        text = {
            Column(
                modifier = Modifier
                    .verticalScroll(scroll)
                    .testTag("migration-reset-body"),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(
                    "移行先DBを削除しますか？",
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.semantics { this.heading() })
                // The error sits just under the title near the top of the body, which is why the
                // effect scrolls to offset 0.
                if (error != null) {
                    Text(
                        error, color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.semantics {
                            // An assertive live region makes accessibility services announce the
                            // error at once, cutting off other speech.
                            this.liveRegion = LiveRegionMode.Assertive
                        })
                }
                Text("移行元: $sourceName\n削除する移行先: $targetName")
                Text("移行元の旧DBが正常に残っていることを確認し、再移行を予約してアプリを終了します。アプリを開き直すと、移行先DBを削除して旧DBから移行し直します。")
                // This warning uses the same error color as the confirm button, linking the loss
                // that cannot be undone to that action.
                Text(
                    "旧DBの時点へ戻るため、移行後に追加・変更したお気に入り、履歴、取得済みのレスなどは失われます。この操作は取り消せません。",
                    color = MaterialTheme.colorScheme.error
                )
                Text("旧DBと、書き出したバックアップファイルは削除しません。再移行後に正常起動を10回以上確認し、移行した版でも「旧データを削除」を評価できます。")
                if (checking) {
                    LinearProgressIndicator(
                        modifier = Modifier.fillMaxWidth()
                    )
                    // A polite live region announces the checking status when the screen reader is
                    // idle, unlike the assertive error above.
                    Text(
                        "移行元を確認しています…",
                        modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite })
                }
            }
        }
    )
}
