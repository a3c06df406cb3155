/*
 * Shows an alert dialog offering a newer app version. It lists the current and latest version
 * names and optional release notes, with buttons to open the download page or postpone. A
 * listSaver lets a nullable LatestVersionInfo be kept in saveable state and restored after
 * recreation. Two standalone button-label composables are also declared here.
 */
package jp.zalvavo.feature.updates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import jp.zalvavo.core.version.LatestVersionInfo

public val openDownloadPageButton: @Composable RowScope.() -> Unit =
    {
        Text("ダウンロードページを開く")
    }

public val laterButton: @Composable RowScope.() -> Unit =
    {
        Text("あとで")
    }

/**
 * Saves the four fields as a positional list and an absent version as an empty list; restore
 * depends on that same order and treats an empty list as null.
 */
val LatestVersionInfoSaver: Saver<LatestVersionInfo?, Any> =
    listSaver<LatestVersionInfo?, Any?>(
        save = { version ->
            version?.let {
                // versionCode and releaseNotes may be null, which restore accepts through its
                // nullable casts.
                listOf(it.versionName, it.versionCode, it.downloadPageUrl, it.releaseNotes)
            } ?: emptyList()
        },
        restore = { values ->
            if (values.isEmpty()) null
            else LatestVersionInfo(
                versionName = values[0] as String,
                versionCode = values[1] as Int?,
                downloadPageUrl = values[2] as String,
                releaseNotes = values[3] as String?,
            )
        },
    )

@Composable
fun NewVersionDialog(
    currentVersionName: String,
    latestVersion: LatestVersionInfo,
    onDownload: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered so the body keeps its scroll position across recompositions while the dialog
    // stays open.
    val scrollState = rememberScrollState()
    // Tapping outside the dialog and pressing the later button both call onDismiss, so callers
    // handle a single dismissal path.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = modifier,
        confirmButton = {
            TextButton(onClick = onDownload) {
                Text("ダウンロード")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("後で")
            }
        },
        text = {
            Column(
                modifier = Modifier
                    .testTag("new-version-body")
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Heading semantics let screen readers jump between this title and the notes
                // section.
                Text(
                    text = "新しいバージョンがあります",
                    modifier = Modifier.semantics { heading() },
                    style = MaterialTheme.typography.headlineSmall,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                // Renders two lines, for example 現在: 1.2.0 and 最新: 1.3.0.
                Text(text = "現在: $currentVersionName\n最新: ${latestVersion.versionName}")
                val releaseNotes = latestVersion.releaseNotes
                // Null, empty or whitespace-only notes hide both the section heading and its body.
                if (!releaseNotes.isNullOrBlank()) {
                    Text(
                        text = "主な変更点",
                        modifier = Modifier.semantics { heading() },
                        style = MaterialTheme.typography.titleSmall,
                    )
                    Text(text = releaseNotes)
                }
                Text(text = "ダウンロードページを開きますか？")
            }
        },
    )
}
