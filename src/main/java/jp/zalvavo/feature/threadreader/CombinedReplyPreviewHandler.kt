/*
 * Makes a handler that drops keyboard focus, looks a response up by number and opens its combined
 * reply preview at the tap offset, passing the full response list and display modes.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import jp.zalvavo.core.settings.NgDisplayMode
import jp.zalvavo.core.settings.ReplyTreeDisplayMode

/**
 * Focus is always cleared first; a number missing from responseMap does nothing more, and the
 * tried-page set and popup stack are handed over as state.
 */
internal fun combinedReplyPreviewHandler(
    responses: List<ResponseUi>,
    ngDisplayMode: NgDisplayMode,
    replyTreeDisplayMode: ReplyTreeDisplayMode,
    attemptedCombinedPages: MutableState<Set<Int>>,
    popupStack: MutableState<List<ReaderPopupLayer>>,
    responseMap: Map<Int, ResponseUi>,
    focusManager: FocusManager,
): (Int, Offset) -> Unit = { responseNo, sourceOffset ->
    focusManager.clearFocus()
    responseMap[responseNo]?.let { response ->
        threadReaderContentOpenCombinedReplyPreview(responses, ngDisplayMode, replyTreeDisplayMode, attemptedCombinedPages, popupStack, response, sourceOffset)
    }
}
