/*
 * Actions of the reader's popups and response cards: anchor previews, reply previews, the
 * combined reply tree, jumps out of a popup and the long-response toggle. Each one changes only
 * the state holders it is given.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import jp.zalvavo.core.parser.ParsedAnchorToken
import jp.zalvavo.core.settings.NgDisplayMode
import jp.zalvavo.core.settings.ReplyTreeDisplayMode

/**
 * Opens the popup of the responses an anchor of sourceResponseNo points to, and asks for the
 * targets not loaded yet. Under Hidden, targets hidden by NG are left out; with none left no
 * popup opens.
 */
internal fun updateAnchorPreview(
    ngDisplayMode: NgDisplayMode,
    responseMap: Map<Int, ResponseUi>,
    popupStack: MutableState<List<ReaderPopupLayer>>,
    onFetchReferencedResponses: (List<Int>) -> Unit,
    filteredResponseMap: Map<Int, ResponseUi>,
    sourceResponseNo: Int,
    anchor: ParsedAnchorToken,
    sourceOffset: Offset,
) {
    val targets = anchor.targetResponseNos.filter { responseNo ->
        ngDisplayMode != NgDisplayMode.Hidden ||
            responseNo !in responseMap ||
            responseNo in filteredResponseMap
    }
    if (targets.isEmpty()) return
    popupStack.value = pushAnchorPopupLayer(
        popupStack.value,
        ReaderPopupLayer.Anchor(
            sourceResponseNo = sourceResponseNo,
            anchorText = anchor.text,
            targetResponseNos = targets,
            omittedTargetCount = anchor.omittedTargetCount,
            triggerPosition = sourceOffset,
        ),
    )
    val missing = targets.filter { it !in responseMap }
    if (missing.isNotEmpty()) onFetchReferencedResponses(missing)
}

/** Responses that anchor to responseNo, in response order; under Hidden, NG-hidden ones are left out. */
internal fun replyResponsesOf(
    responses: List<ResponseUi>,
    ngDisplayMode: NgDisplayMode,
    responseNo: Int,
): List<ResponseUi> = responses.filter { response ->
    response.anchors.any { it.targetResponseNo == responseNo } &&
        !(ngDisplayMode == NgDisplayMode.Hidden && response.hiddenByNg)
}

/** Opens the popup of the replies to responseNo; nothing opens when it has none. */
internal fun openReplyPreview(
    responses: List<ResponseUi>,
    ngDisplayMode: NgDisplayMode,
    popupStack: MutableState<List<ReaderPopupLayer>>,
    responseNo: Int,
    position: Offset,
) {
    if (replyResponsesOf(responses, ngDisplayMode, responseNo).isEmpty()) return
    popupStack.value = appendReplyPopupLayer(
        popupStack.value,
        ReaderPopupLayer.Reply(responseNo, ReplyPopupMode.RepliesOnly, position),
    )
}

/**
 * Opens the combined reply tree of response when it replies to or is replied by another response.
 * The pages tried for missing tree members start over with each tree.
 */
internal fun threadReaderContentOpenCombinedReplyPreview(
    responses: List<ResponseUi>,
    ngDisplayMode: NgDisplayMode,
    replyTreeDisplayMode: ReplyTreeDisplayMode,
    attemptedCombinedPages: MutableState<Set<Int>>,
    popupStack: MutableState<List<ReaderPopupLayer>>,
    response: ResponseUi,
    sourceOffset: Offset,
) {
    val direct = resolveDirectReferenceResponseNos(response.number, response.anchors.map { it.targetResponseNo })
    val incoming = replyResponsesOf(responses, ngDisplayMode, response.number).size
    if (!hasCombinedReplyContext(incoming, direct)) return
    attemptedCombinedPages.value = emptySet()
    popupStack.value = appendReplyPopupLayer(
        popupStack.value,
        ReaderPopupLayer.Reply(response.number, ReplyPopupMode.Combined, sourceOffset),
    )
}

/**
 * Closes every popup and asks the list to scroll to responseNo. A filter query is cleared first,
 * because the response may be filtered out; the jump also ends the opening realignment.
 */
internal fun jumpToPopupResponse(
    diagnostics: ReaderMarkerDiagnostics,
    onResponseFilterQueryChange: (String) -> Unit,
    focusManager: FocusManager,
    popupStack: MutableState<List<ReaderPopupLayer>>,
    pendingOpeningRealign: MutableState<Boolean>,
    initialJumpHandled: MutableState<Boolean>,
    filterQuery: MutableState<String>,
    pendingPopupJumpResponseNo: MutableState<Int?>,
    responseNo: Int,
) {
    diagnostics.control("explicit_response_jump", pendingOpeningRealign.value)
    pendingOpeningRealign.value = false
    initialJumpHandled.value = true
    focusManager.clearFocus()
    popupStack.value = emptyList()
    if (filterQuery.value.isNotEmpty()) {
        filterQuery.value = ""
        onResponseFilterQueryChange("")
    }
    pendingPopupJumpResponseNo.value = responseNo
}

/** Expands a collapsed long response, or collapses it again. */
internal fun toggleLongResponse(
    expandedLongResponseNos: MutableState<Set<Int>>,
    responseNo: Int,
) {
    val expanded = expandedLongResponseNos.value
    expandedLongResponseNos.value = if (responseNo in expanded) expanded - responseNo else expanded + responseNo
}
