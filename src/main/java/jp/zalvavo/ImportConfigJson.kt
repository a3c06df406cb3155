/*
 * Imports settings and favourites from a JSON string, then shows a toast that appends how many
 * reader positions and response marks were skipped.
 */
package jp.zalvavo

import android.content.Context
import android.widget.Toast

suspend fun importConfigJson(
    context: Context,
    appContainer: BsAppContainer,
    json: String,
) {
    runCatching {
        // As in the export, pending reader-position writes are awaited before the import.
        appContainer.threadRepository.awaitReaderPositionWrites()
        appContainer.configBackupRepository.importJson(json)
    }.onSuccess { result ->
        // スキップされた項目があれば件数を添える
        val skipped = buildList {
            // Only positive counts are listed: for example, 2 skipped positions and 0 marks give
            // the single entry 前回位置2件.
            if (result.skippedReaderPositions > 0) {
                add("前回位置" + result.skippedReaderPositions + "件")
            }
            if (result.skippedResponseMarks > 0) {
                add("レスマーク" + result.skippedResponseMarks + "件")
            }
        }
        // With both counts, for example 2 and 1, the text ends with （前回位置2件・レスマーク1件をスキップ）, and
        // with none it ends with no suffix.
        Toast.makeText(
            context,
            "設定とお気に入りをインポートしました" +
                if (skipped.isEmpty()) {
                    ""
                } else {
                    "（" + skipped.joinToString("・") + "をスキップ）"
                },
            Toast.LENGTH_SHORT,
        ).show()
    }.onFailure {
        Toast.makeText(
            context,
            "インポートに失敗しました",
            Toast.LENGTH_SHORT,
        ).show()
    }
}
