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
            // The diagnostic runs before setOpeningRealignPending, so anything it reads from
            // pendingOpeningRealignDelegate comes before that call.
            diagnostics.control(
                "drag_start",
                isOpeningRealignPending(pendingOpeningRealignDelegate),
            )
            setOpeningRealignPending(pendingOpeningRealignDelegate, false)
            // setInitialJumpHandled is called only when opening at latest and
            // isInitialJumpHandled returns false.
            if (openAtLatestBeforeSync && !isInitialJumpHandled(initialJumpHandledDelegate)) {
                setInitialJumpHandled(initialJumpHandledDelegate, true)
            }
        }
    }
}
