/*
 * Compose UI that offers, confirms and reports the deletion of leftover data from earlier app
 * versions. A settings row shows the reclaimable size and calls onClick. The caller then shows the
 * cleanup dialog, drives its two steps through confirm and sets deleting while work runs.
 * Afterwards it shows the result dialog with freed and remaining sizes or an error. Apart from
 * scroll positions, all state comes from the caller's parameters. Both dialogs share
 * CleanupDialogBody for their heading-plus-content layout and cleanupSize for formatting byte
 * counts.
 */
package jp.zalvavo.feature.settings

import android.text.format.Formatter
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceAtLeast

/**
 * The whole surface is a single clickable with Role.Button, so accessibility services read it as
 * one button. When enabled is false, taps are ignored but the size is still displayed.
 */
@Composable
fun LegacyDatabaseCleanupSettingsRow(
    sizeBytes: Long,
    onClick: () -> Unit,
    enabled: Boolean = true
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("legacy-cleanup-settings-row")
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("旧データを削除", style = MaterialTheme.typography.labelLarge)
                Text("削除できる容量: ${sizeBytes.cleanupSize()}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // The arrow is decorative, since the texts beside it already describe the action, so
            // it has no content description.
            Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, contentDescription = null)
        }
    }
}

@Composable
fun LegacyDatabaseCleanupDialog(
    sizeBytes: Long,
    confirm: Boolean,
    deleting: Boolean,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed on the step so the body's scroll position starts fresh when switching to the confirmation.
    key(confirm) {
        val scrollState = rememberScrollState()
        // While deleting is true, back presses and taps outside the dialog do not dismiss it, so
        // the progress cannot be hidden mid-operation.
        val preventAccidentalDismiss = deleting
        // The lambda checks deleting again, so a dismiss request that still arrives during
        // deletion is dropped. It is remembered on deleting and onDismiss, so it is rebuilt
        // whenever either changes.
        val dismiss = androidx.compose.runtime.remember(deleting, onDismiss) { { if (!deleting) onDismiss() } }
        // The confirm button calls the same onDelete in both steps, so the caller must use its own
        // confirm state to decide whether to advance to confirmation or to delete. Both buttons
        // are disabled while deleting, and their lambdas also ignore clicks then. Only the
        // confirmation step colours the delete action with the error colour.
        AlertDialog(
            onDismissRequest = dismiss,
            properties = androidx.compose.ui.window.DialogProperties(
                dismissOnBackPress = !preventAccidentalDismiss,
                dismissOnClickOutside = !preventAccidentalDismiss
            ),
            modifier = modifier,
            confirmButton = {
                val delete = androidx.compose.runtime.remember(deleting, onDelete) { { if (!deleting) onDelete() } }
                TextButton(
                    onClick = delete,
                    enabled = !deleting,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = if (confirm) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
                    )
                ) { Text(if (deleting) "削除中…" else "削除する") }
            },
            dismissButton = {
                val cancel = androidx.compose.runtime.remember(deleting, onDismiss) { { if (!deleting) onDismiss() } }
                TextButton(onClick = cancel, enabled = !deleting) { Text(if (confirm) "キャンセル" else "あとで") }
            },
            text = {
                CleanupDialogBody(
                    title = if (confirm) "旧データを削除しますか？" else "旧データを整理できます",
                    modifier = Modifier.testTag("legacy-cleanup-body").verticalScroll(scrollState)
                ) {
                    // The reclaimable size appears first in both steps, so the user sees it before
                    // reading either explanation.
                    Text("削除できる容量: ${sizeBytes.cleanupSize()}")
                    if (confirm) {
                        Text("過去のバージョンで利用していたデータをまとめて削除します。")
                        Text("削除すると、旧版へ戻すために残していたデータは失われます。")
                        Text("現在のお気に入り・設定・取得済みのレスは削除されません。")
                        Text("この操作は取り消せません。", color = MaterialTheme.colorScheme.error)
                    } else {
                        Text("データ移行後、アプリが10回以上正常に起動しています。過去のバージョンで利用していたデータが残っています。")
                        Text("現在のお気に入りが正しく表示されていることを確認してください。正しく表示されていれば、旧データを削除しても問題ありません。")
                        Text("削除すると、旧版へ戻すために残していたデータは失われます。")
                        Text("「あとで」を選んでも、設定 > データ管理からいつでも削除できます。")
                    }
                    // The progress block is added below the explanation only while deleting. Its
                    // polite live region lets screen readers announce it when it appears without
                    // interrupting current speech.
                    if (deleting) {
                        Column(
                            modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            LinearProgressIndicator(Modifier.fillMaxWidth())
                            Text("旧データを削除しています…")
                        }
                    }
                }
            }
        )
    }
}

@Composable
fun LegacyDatabaseCleanupResultDialog(
    freedBytes: Long,
    remainingBytes: Long,
    remainingNames: List<String>,
    errorMessage: String?,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // This scroll state is not keyed, so it persists across recompositions of the result dialog.
    val scrollState = rememberScrollState()
    // Something counts as remaining if any name is listed or the byte count is positive. For
    // example, no names with remainingBytes = 0 means nothing remains, while no names with 4096
    // bytes still counts as remaining.
    val hasRemaining = remainingNames.isNotEmpty() || remainingBytes > 0
    // A message made only of whitespace counts as no error, so it neither blocks the all-deleted
    // state nor gets displayed.
    val hasError = !errorMessage.isNullOrBlank()
    val allDeleted = !hasRemaining && !hasError
    // With everything deleted, there is a single close button. Otherwise the confirm button
    // retries and a second button dismisses with "later".
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = modifier,
        confirmButton = {
            TextButton(onClick = if (allDeleted) onDismiss else onRetry) {
                Text(if (allDeleted) "閉じる" else "再試行")
            }
        },
        dismissButton = if (allDeleted) null else ({
            TextButton(onClick = onDismiss) { Text("あとで") }
        }),
        text = {
            CleanupDialogBody(
                title = if (allDeleted) "旧データを削除しました" else "旧データの削除が完了していません",
                modifier = Modifier.testTag("legacy-cleanup-result-body").verticalScroll(scrollState)
            ) {
                Text("解放した容量: ${freedBytes.cleanupSize()}")
                if (hasRemaining) {
                    Text("残っている容量: ${remainingBytes.cleanupSize()}")
                    Text("残っている旧データ", Modifier.semantics { heading() }, style = MaterialTheme.typography.titleSmall)
                    remainingNames.forEach { name -> Text(name) }
                }
                // hasError can only be true for a non-null message, so the non-null assertion
                // holds here.
                if (hasError) Text(errorMessage!!, color = MaterialTheme.colorScheme.error)
                Text("現在のお気に入り・設定・取得済みのレスはそのまま利用できます。")
                // The hint about retrying later is shown only when data remains, not for an error
                // alone.
                if (hasRemaining) Text("再試行するか、設定 > データ管理から後で削除できます。")
            }
        }
    )
}

/**
 * Shared layout with a semantic heading followed by the caller's content, spaced 16dp apart. The
 * caller's modifier carries the test tag and vertical scroll, so the heading scrolls together with
 * the content.
 */
@Composable
private fun CleanupDialogBody(
    title: String,
    modifier: Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(
            text = title,
            modifier = Modifier.semantics { heading() },
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.onSurface
        )
        content()
    }
}

@Composable
private fun Long.cleanupSize(): String {
    val context = LocalContext.current
    return Formatter.formatFileSize(context, coerceAtLeast(0L))
}
