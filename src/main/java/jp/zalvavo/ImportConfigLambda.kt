/*
 * Coroutine body that applies a configuration backup JSON string and reports the result in a
 * toast. On success, the toast names the reader positions and response marks that the import
 * skipped, built from the counts importJson returns. Any exception gives a single failure toast
 * instead.
 */
package jp.zalvavo

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

internal class ImportConfigLambda(private val appContainer: BsAppContainer, private val json: String, private val context: Context) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Assigned on both success branches and never read on failure.
        val suffix: String
        val result = kotlin.runCatching {
            // Waits for pending reader-position writes so they finish before the import starts.
            appContainer.threadRepository.awaitReaderPositionWrites()
            appContainer.configBackupRepository.importJson(json)
        }
        if (result.isSuccess) {
            val value = result.getOrThrow()
            val skipped = ArrayList<String>()
            if (value.skippedReaderPositions > 0) {
                val positionsBuilder = StringBuilder()
                positionsBuilder.append("前回位置").append(value.skippedReaderPositions).append("件")
                skipped.add(positionsBuilder.toString())
            }
            if (value.skippedResponseMarks > 0) {
                val marksBuilder = StringBuilder()
                marksBuilder.append("レスマーク").append(value.skippedResponseMarks).append("件")
                skipped.add(marksBuilder.toString())
            }
            val messageBuilder = StringBuilder()
            messageBuilder.append("設定とお気に入りをインポートしました")
            if (skipped.isEmpty()) {
                suffix = ""
            } else {
                val suffixBuilder = StringBuilder()
                // Example: 2 positions and 1 mark skipped give the suffix （前回位置2件・レスマーク1件をスキップ）,
                // and zero counts are left out of the list.
                suffixBuilder.append("（").append(skipped.joinToString("・")).append("をスキップ）")
                suffix = suffixBuilder.toString()
            }
            messageBuilder.append(suffix)
            val message = messageBuilder.toString()
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
        if (result.isFailure) {
            val failureMessage = "インポートに失敗しました"
            Toast.makeText(context, failureMessage, Toast.LENGTH_SHORT).show()
        }
    }
}
