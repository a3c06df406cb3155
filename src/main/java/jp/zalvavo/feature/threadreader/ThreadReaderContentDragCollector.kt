package jp.zalvavo.feature.threadreader

import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class ThreadReaderContentDragCollector(
    private val diagnostics: ReaderMarkerDiagnostics,
    private val openAtLatestBeforeSync: Boolean,
    private val pendingOpeningRealignDelegate: MutableState<Boolean>,
    private val initialJumpHandledDelegate: MutableState<Boolean>,
) : FlowCollector<Interaction> {
    /**
     * Only DragInteraction.Start is handled. Stop, cancel and all other interactions are ignored.
     */
    override suspend fun emit(value: Interaction) {
        if (value is DragInteraction.Start) {
            // The diagnostic runs before ThreadReaderContentLambda40, so anything it reads from
            // pendingOpeningRealignDelegate comes before that call.
            diagnostics.control(
                "drag_start",
                ThreadReaderContentLambda39(pendingOpeningRealignDelegate),
            )
            ThreadReaderContentLambda40(pendingOpeningRealignDelegate, false)
            // ThreadReaderContentLambda55 is called only when opening at latest and
            // ThreadReaderContentLambda54 returns false.
            if (openAtLatestBeforeSync && !ThreadReaderContentLambda54(initialJumpHandledDelegate)) {
                ThreadReaderContentLambda55(initialJumpHandledDelegate, true)
            }
        }
    }
}
