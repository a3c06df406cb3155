/*
 * Wraps jumpToPopupResponse as a one-argument function object. The diagnostics, the filter-query
 * callback, the focus manager and five mutable states are fixed at construction, and each invoke
 * passes them along with the given response number. Through its FunctionReferenceImpl base, it
 * also describes itself as a reference named jumpToPopupResponse with that signature string.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

internal class ThreadReaderContentPopupJumpFunction(
    private val diagnostics: ReaderMarkerDiagnostics,
    private val onResponseFilterQueryChange: (String) -> Unit,
    private val focusManager: FocusManager,
    private val popupStackDelegate: MutableState<List<ReaderPopupLayer>>,
    private val pendingOpeningRealignDelegate: MutableState<Boolean>,
    private val initialJumpHandledDelegate: MutableState<Boolean>,
    private val filterQueryDelegate: MutableState<String>,
    private val pendingPopupJumpResponseNoDelegate: MutableState<Int?>,
) : FunctionReferenceImpl(1, Intrinsics.Kotlin::class.java, "jumpToPopupResponse", "ThreadReaderContent\$jumpToPopupResponse(Ljp/zalvavo/feature/threadreader/ReaderMarkerDiagnostics;Lkotlin/jvm/functions/Function1;Landroidx/compose/ui/focus/FocusManager;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;I)V", 0),
    Function1<Int, Any?> {
    /**
     * invoke returns Unit, which satisfies the Any? result declared by Function1<Int, Any?>.
     */
    override fun invoke(responseNo: Int) {
        // The argument order matches the signature string above, with responseNo last.
        jumpToPopupResponse(
            diagnostics,
            onResponseFilterQueryChange,
            focusManager,
            popupStackDelegate,
            pendingOpeningRealignDelegate,
            initialJumpHandledDelegate,
            filterQueryDelegate,
            pendingPopupJumpResponseNoDelegate,
            responseNo,
        )
    }
}
