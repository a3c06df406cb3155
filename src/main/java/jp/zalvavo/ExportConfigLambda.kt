/*
 * Coroutine body that writes the configuration backup JSON to a user-chosen URI through the
 * content resolver, then reports the outcome with a short toast.
 */
package jp.zalvavo

import android.content.Context
import android.net.Uri
import android.widget.Toast
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope

internal class ExportConfigLambda(private val appContainer: BsAppContainer, private val context: Context, private val uri: Uri) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = kotlin.runCatching {
            // Runs before exportJson so that pending reader-position writes have finished and the
            // snapshot includes them.
            appContainer.threadRepository.awaitReaderPositionWrites()
            val json = appContainer.configBackupRepository.exportJson()
            // A null stream ends the block early without writing anything.
            val openOutputStream = context.contentResolver.openOutputStream(uri) ?: return@runCatching
            BufferedWriter(OutputStreamWriter(openOutputStream, Charsets.UTF_8)).use { it.write(json) }
        }
        // Only one of these two checks can be true, so exactly one toast shows.
        if (result.isSuccess) {
            val message = "設定とお気に入りをエクスポートしました"
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
        if (result.isFailure) {
            val failureMessage = "エクスポートに失敗しました"
            Toast.makeText(context, failureMessage, Toast.LENGTH_SHORT).show()
        }
    }
}
