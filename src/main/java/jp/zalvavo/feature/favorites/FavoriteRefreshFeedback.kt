/*
 * Turns a favorites refresh result into text: a short summary message, and a full report only when
 * some board failed.
 */
package jp.zalvavo.feature.favorites

import jp.zalvavo.core.repository.ThreadRepository
import jp.zalvavo.core.repository.diagnosticText
import kotlin.collections.first
import kotlin.text.lineSequence
import kotlin.sequences.firstOrNull

internal fun ThreadRepository.FavoriteRefreshResult.toUserMessage(): String =
    if (!hasFailures) {
        "お気に入り更新完了: ${refreshedBoardCount}/${boardCount}板"
    } else {
        // first() throws on an empty list, so this branch relies on hasFailures implying at least
        // one failed board.
        val firstFailure = failedBoards.first()
        // Keeps only the first line of the message, so "timeout\ntrace" becomes "timeout". A null
        // or blank message becomes the placeholder.
        val reason = firstFailure.message
            ?.lineSequence()
            ?.firstOrNull()
            .orEmpty()
            .ifBlank { "詳細メッセージなし" }
        "${if (refreshedBoardCount == 0) "更新失敗" else "一部更新失敗"}: ${refreshedBoardCount}/${boardCount}板完了\n" +
            "${diagnosticText(firstFailure.boardName, 60)}： ${diagnosticText(reason, 120)}"
    }

internal fun ThreadRepository.FavoriteRefreshResult.toDiagnosticText(): String? {
    // Null tells callers there is nothing to report.
    if (!hasFailures) return null
    // Numbers entries from 1, unlike the summary, which keeps the message untrimmed.
    val failures = failedBoards.mapIndexed { index, failure ->
        val message = failure.message.orEmpty().ifBlank { "詳細メッセージなし" }
        "${index + 1}. ${diagnosticText(failure.boardName, 120)}\n" +
            "板ID: ${diagnosticText(failure.boardId, 100)}\n" +
            message
    }
    return buildString {
        appendLine("更新結果: ${refreshedBoardCount}/${boardCount}板完了、失敗 ${failedBoards.size}板")
        appendLine()
        // Blank lines separate entries, and no newline follows the last one.
        append(failures.joinToString("\n\n"))
    }
}
