/*
 * Writes the settings and favourites backup JSON to a document URI chosen by the caller, then
 * shows a short toast for the outcome.
 */
package jp.zalvavo

import android.content.Context
import android.net.Uri
import android.widget.Toast

suspend fun exportConfigToUri(
    context: Context,
    appContainer: BsAppContainer,
    uri: Uri,
) {
    // Any thrown exception ends up in the failure toast.
    runCatching {
        // Pending reader-position writes are awaited before the JSON is built, so the export
        // includes them.
        appContainer.threadRepository.awaitReaderPositionWrites()
        val json = appContainer.configBackupRepository.exportJson()
        context.contentResolver.openOutputStream(uri)?.bufferedWriter(
            Charsets.UTF_8,
        )?.use { writer ->
            writer.write(json)
        }
    }.onSuccess {
        Toast.makeText(
            context,
            "設定とお気に入りをエクスポートしました",
            Toast.LENGTH_SHORT,
        ).show()
    }.onFailure {
        Toast.makeText(
            context,
            "エクスポートに失敗しました",
            Toast.LENGTH_SHORT,
        ).show()
    }
}
