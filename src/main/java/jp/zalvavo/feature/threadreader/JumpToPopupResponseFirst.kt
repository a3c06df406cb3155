/*
 * Bundles the diagnostics, filter-query callback, focus manager and the shared popup, realign,
 * initial-jump, filter and pending-jump states into a one-argument callback. Invoking it hands all
 * of them, plus the response number, to jumpToPopupResponse.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

private class JumpToPopupResponseFirst(
    private val diagnostics: ReaderMarkerDiagnostics,
    private val onResponseFilterQueryChange: (String) -> Unit,
    private val focusManager: FocusManager,
    private val popupStack: MutableState<List<ReaderPopupLayer>>,
    private val pendingOpeningRealign: MutableState<Boolean>,
    private val initialJumpHandled: MutableState<Boolean>,
    private val filterQuery: MutableState<String>,
    private val pendingPopupJumpResponseNo: MutableState<Int?>
) : (Int) -> Unit {
    /**
     * The class keeps only references; the MutableState holders are shared with whoever built it,
     * so any writes through them are visible there.
     */
    override fun invoke(responseNo: Int) {
        jumpToPopupResponse(
            diagnostics,
            onResponseFilterQueryChange,
            focusManager,
            popupStack,
            pendingOpeningRealign,
            initialJumpHandled,
            filterQuery,
            pendingPopupJumpResponseNo,
            responseNo
        )
    }
}
