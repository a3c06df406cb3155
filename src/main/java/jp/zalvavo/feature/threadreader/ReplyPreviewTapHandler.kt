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
     * This does not clear focus or check p1 against a map before opening the preview.
     */
    override fun invoke(
        p1: Int,
        p2: Offset,
    ) = openReplyPreview(responses, ngDisplayMode, popupStackDelegate, p1, p2)
}
