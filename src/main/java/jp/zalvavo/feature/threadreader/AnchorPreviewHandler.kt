/*
 * Adapts updateAnchorPreview into a callback of depth, anchor and offset, binding both the full
 * and the filtered response maps, the popup stack and the fetch callback.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import jp.zalvavo.core.parser.ParsedAnchorToken
import jp.zalvavo.core.settings.NgDisplayMode

/**
 * All three call arguments are passed through unchanged after the bound values.
 */
internal fun anchorPreviewHandler(
    ngDisplayMode: NgDisplayMode,
    responseMap: Map<Int, ResponseUi>,
    popupStack: MutableState<List<ReaderPopupLayer>>,
    onFetchReferencedResponses: (List<Int>) -> Unit,
    filteredResponseMap: Map<Int, ResponseUi>,
): (Int, ParsedAnchorToken, Offset) -> Unit = { depth, anchor, sourceOffset ->
    updateAnchorPreview(ngDisplayMode, responseMap, popupStack, onFetchReferencedResponses, filteredResponseMap, depth, anchor, sourceOffset)
}
