/*
 * Turns jumpToPopupResponse into an (Int) -> Unit by binding its eight collaborators up front.
 * Only the response number varies between calls.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

private class JumpToPopupResponseSecond(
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
     * Holds no state of its own, so repeated invocations depend only on the current values inside
     * the shared MutableState holders.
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
