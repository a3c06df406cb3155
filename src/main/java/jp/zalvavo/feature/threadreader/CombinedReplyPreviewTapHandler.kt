/*
 * Handles a tap on a response number: it clears focus, looks the number up in responseMap and, if
 * found, opens a combined reply preview at the tap offset, passing along the attempted-pages and
 * popup-stack states.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import jp.zalvavo.core.settings.NgDisplayMode

internal class CombinedReplyPreviewTapHandler(
    private val focusManager: FocusManager,
    private val responseMap: Map<Int, ResponseUi>,
    private val responses: List<ResponseUi>,
    private val ngDisplayMode: NgDisplayMode,
    private val attemptedCombinedPagesDelegate: MutableState<Set<Int>>,
    private val popupStackDelegate: MutableState<List<ReaderPopupLayer>>,
) : Function2<Int, Offset, Unit> {
    override fun invoke(
        p1: Int,
        p2: Offset,
    ) {
        focusManager.clearFocus()
        // An unknown response number ends the tap here, after focus has already been cleared.
        val response = responseMap[p1] ?: return
        ThreadReaderContentOpenCombinedReplyPreview(
            responses,
            ngDisplayMode,
            attemptedCombinedPagesDelegate,
            popupStackDelegate,
            response,
            p2,
        )
    }
}
