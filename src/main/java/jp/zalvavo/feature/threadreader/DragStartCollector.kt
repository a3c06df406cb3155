/*
 * Watches the reader's interaction flow and, on a drag start, logs it, cancels any pending opening
 * realignment and, when opening at latest before sync, marks the initial jump handled.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

internal class DragStartCollector(
    private val diagnostics: ReaderMarkerDiagnostics,
    private val openAtLatestBeforeSync: Boolean,
    private val pendingOpeningRealign: MutableState<Boolean>,
    private val initialJumpHandled: MutableState<Boolean>,
) : FlowCollector<Interaction> {
    override suspend fun emit(value: Interaction) {
        if (value is DragInteraction.Start) {
            // The flag is logged before it is cleared, so the log shows whether a realign was
            // still pending.
            diagnostics.control("drag_start", pendingOpeningRealign.value)
            pendingOpeningRealign.value = false
            // This is only ever set here, never reset; interactions other than a drag start are
            // ignored.
            if (openAtLatestBeforeSync && !initialJumpHandled.value) initialJumpHandled.value = true
        }
    }
}
