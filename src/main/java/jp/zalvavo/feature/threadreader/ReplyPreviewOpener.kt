/*
 * Adapts openReplyPreview to a (response number, tap position) callback by binding the response
 * list, NG display mode and popup stack, so callers pass only the tap details.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import jp.zalvavo.core.settings.NgDisplayMode

private class ReplyPreviewOpener(
    private val responses: List<ResponseUi>,
    private val ngDisplayMode: NgDisplayMode,
    private val popupStack: MutableState<List<ReaderPopupLayer>>
) : (Int, Offset) -> Unit {
    override fun invoke(responseNo: Int, position: Offset) {
        openReplyPreview(responses, ngDisplayMode, popupStack, responseNo, position)
    }
}
