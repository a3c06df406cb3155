/*
 * What the history rows draw beyond HistoryThreadUi: the title with its numeric ranges coloured,
 * sharing a row on a long press of its star, the row colours, the selection toggle the row actions
 * share, and the mapping from the repository's history rows.
 */
package jp.zalvavo.feature.history

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.TextUnit
import jp.zalvavo.core.database.HistoryThreadRow
import jp.zalvavo.core.designsystem.BsSemanticColors
import jp.zalvavo.core.designsystem.withEmojiSize

internal data class HistoryThreadDisplayTitle(
    val text: AnnotatedString,
    val inlineContent: Map<String, InlineTextContent> = emptyMap(),
)

private val titleRangePattern = Regex("""\d+\s*[-~〜～]\s*\d+""")

/** The title at baseFontSize, each numeric range ("1-1000") in rangeTextColor, emoji at emojiSizeSp. */
internal fun buildHistoryThreadDisplayTitle(
    rawTitle: String,
    baseFontSize: TextUnit,
    rangeTextColor: Color,
    emojiSizeSp: TextUnit,
): HistoryThreadDisplayTitle {
    val text = buildAnnotatedString {
        append(rawTitle)
        addStyle(SpanStyle(fontSize = baseFontSize), 0, rawTitle.length)
        titleRangePattern.findAll(rawTitle).forEach { match ->
            addStyle(SpanStyle(color = rangeTextColor), match.range.first, match.range.last + 1)
        }
    }
    return HistoryThreadDisplayTitle(text.withEmojiSize(emojiSizeSp))
}

/** A long press shares "summary" and the thread's URL through the system chooser; without a URL nothing happens. */
internal fun Modifier.shareableEmojiLongPress(context: Context, summary: String, url: String?): Modifier {
    if (url.isNullOrBlank()) return this
    return pointerInput(summary, url) {
        detectTapGestures(
            onLongPress = {
                val send = Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, "$summary\n$url")
                context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            },
        )
    }
}

internal val BsSemanticColors.resNumber: Color get() = link
internal val BsSemanticColors.selectionSurface: Color get() = auxiliary.copy(alpha = 0.16f)
internal val BsSemanticColors.selectionStroke: Color get() = auxiliary
internal val BsSemanticColors.favoriteSurface: Color get() = favorite.copy(alpha = 0.10f)

/** Favorites cannot be selected; an empty selection leaves selection mode (as HistoryScreen's own toggle). */
internal fun toggleSelection(
    selectionMode: MutableState<Boolean>,
    selectedThreadIds: MutableState<Set<String>>,
    thread: HistoryThreadUi,
) {
    if (thread.isFavorite) return
    selectionMode.value = true
    selectedThreadIds.value = if (thread.threadId in selectedThreadIds.value) {
        selectedThreadIds.value - thread.threadId
    } else {
        selectedThreadIds.value + thread.threadId
    }
    if (selectedThreadIds.value.isEmpty()) selectionMode.value = false
}

internal fun HistoryThreadRow.toHistoryThreadUi(): HistoryThreadUi = HistoryThreadUi(
    threadId = threadId,
    boardId = boardId,
    boardName = boardName,
    title = title,
    lastOpenedAt = lastOpenedAt,
    isFavorite = isFavorite,
    isFullFetched = isFullFetched,
    threadRouteKey = threadRouteKey,
    sourceUrl = sourceUrl,
)
