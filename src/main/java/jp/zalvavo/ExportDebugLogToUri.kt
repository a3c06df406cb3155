/*
 * Writes the debug log text as UTF-8 to a document URI and shows a toast for success or failure.
 */
package jp.zalvavo

import android.content.Context
import android.net.Uri
import android.widget.Toast

suspend fun exportDebugLogToUri(
    context: Context,
    appContainer: BsAppContainer,
    uri: Uri,
) {
    runCatching {
        // The whole log is read as one string before the output stream is opened.
        val text = appContainer.debugLogRepository.readText()

        context.contentResolver
            .openOutputStream(uri)
            ?.bufferedWriter(Charsets.UTF_8)
            ?.use { it.write(text) }
    }.onSuccess {
        Toast.makeText(
            context,
            "デバッグログをエクスポートしました",
            Toast.LENGTH_SHORT,
        ).show()
    }.onFailure {
        Toast.makeText(
            context,
            "デバッグログのエクスポートに失敗しました",
            Toast.LENGTH_SHORT,
        ).show()
    }
}
