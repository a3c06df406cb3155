/*
 * Coroutine body that copies the full debug log text to a user-chosen URI as UTF-8 and shows a
 * toast for success or failure.
 */
package jp.zalvavo

import android.content.Context
import android.net.Uri
import android.widget.Toast
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope

internal class ExportDebugLogLambda(private val appContainer: BsAppContainer, private val context: Context, private val uri: Uri) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = kotlin.runCatching {
            // The whole log is read into one string before any output stream is opened.
            val readText = appContainer.debugLogRepository.readText()
            // If the resolver returns no stream, nothing is written and the block ends early.
            val openOutputStream = context.contentResolver.openOutputStream(uri) ?: return@runCatching
            // use closes the writer, and with it the stream, even if writing throws.
            BufferedWriter(OutputStreamWriter(openOutputStream, Charsets.UTF_8)).use { it.write(readText) }
        }
        if (result.isSuccess) {
            val message = "デバッグログをエクスポートしました"
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
        if (result.isFailure) {
            val failureMessage = "デバッグログのエクスポートに失敗しました"
            Toast.makeText(context, failureMessage, Toast.LENGTH_SHORT).show()
        }
    }
}
