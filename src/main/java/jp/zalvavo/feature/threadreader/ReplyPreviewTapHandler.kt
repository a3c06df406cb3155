package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import jp.zalvavo.core.settings.NgDisplayMode

internal class ReplyPreviewTapHandler(
    private val responses: List<ResponseUi>,
    private val ngDisplayMode: NgDisplayMode,
    private val popupStackDelegate: MutableState<List<ReaderPopupLayer>>,
) : Function2<Int, Offset, Unit> {
    /**
     * This does not clear focus or check responseNo against a map before opening the preview.
     */
    override fun invoke(
        responseNo: Int,
        position: Offset,
    ) = openReplyPreview(responses, ngDisplayMode, popupStackDelegate, responseNo, position)
}
