/*
 * Wraps threadReaderContentJumpToPopupResponse in a callback that takes only a response number,
 * binding the diagnostics, focus manager and reader states beforehand.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

/**
 * The MutableState objects are captured rather than their values, so the state is read and written
 * when the callback runs, not when it is built.
 */
internal fun jumpToPopupResponseHandler(
    diagnostics: ReaderMarkerDiagnostics,
    onResponseFilterQueryChange: (String) -> Unit,
    focusManager: FocusManager,
    popupStack: MutableState<List<ReaderPopupLayer>>,
    pendingOpeningRealign: MutableState<Boolean>,
    initialJumpHandled: MutableState<Boolean>,
    filterQuery: MutableState<String>,
    pendingPopupJumpResponseNo: MutableState<Int?>,
): (Int) -> Unit = { responseNo ->
    jumpToPopupResponse(diagnostics, onResponseFilterQueryChange, focusManager, popupStack, pendingOpeningRealign, initialJumpHandled, filterQuery, pendingPopupJumpResponseNo, responseNo)
}
