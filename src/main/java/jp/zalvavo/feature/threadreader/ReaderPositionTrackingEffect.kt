/*
 * Works out which response the reader is anchored on in a lazy list and hands it to a save
 * callback. A snapshotFlow samples the list layout, resolves an anchor and, once scrolling has
 * stopped, writes it after a short debounce. Lifecycle pause or stop, leaving the composition, and
 * tracking being switched off also trigger a flush. The flow and the lifecycle observer share one
 * PositionTrackingState, whose anchor and lastEnqueued fields stop the same response from being
 * saved twice in a row.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.geometry.Rect
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

/**
 * Tracks the reader's anchor response and saves it through [onSave] once scrolling settles,
 * when the lifecycle pauses or stops, and when the effect leaves the composition.
 */
@Composable
fun ReaderPositionTrackingEffect(
    listState: LazyListState,
    enabled: Boolean,
    responseBounds: Map<Int, Rect>,
    viewport: Rect?,
    visibleResponseNos: Set<Int>,
    tailResponseNo: Int?,
    onSave: (Int) -> Unit,
) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on lifecycle and seeded from its current state, so an effect that starts while the
    // screen is paused does not track until ON_RESUME.
    val trackingLifecycle = remember(lifecycle) {
        mutableStateOf(
            lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED),
        )
    }
    // This is false when either the caller disables tracking or the lifecycle is below RESUMED. It
    // is read through State, so the observer and the coroutine always see the latest value without
    // restarting.
    val currentEnabled = rememberUpdatedState(enabled && trackingLifecycle.value)
    val currentBounds = rememberUpdatedState(responseBounds)
    val currentViewport = rememberUpdatedState(viewport)
    val currentVisible = rememberUpdatedState(visibleResponseNos)
    val currentTail = rememberUpdatedState(tailResponseNo)
    val currentSave = rememberUpdatedState(onSave)
    // Keyed on listState, so a new list starts with no anchor and no remembered last save.
    val state = remember(listState) { PositionTrackingState() }

    DisposableEffect(lifecycle, listState) {
        val observer = LifecycleEventObserver { _, event ->
            if (
                event == Lifecycle.Event.ON_PAUSE ||
                event == Lifecycle.Event.ON_STOP
            ) {
                // Runs before trackingLifecycle is updated. currentEnabled therefore still holds
                // the value from the last composition, so flush can resample and save the final
                // anchor.
                state.flush(
                    canTrackLifecycle = currentEnabled,
                    listState = listState,
                    viewport = currentViewport,
                    visibleResponseNos = currentVisible,
                    responseBounds = currentBounds,
                    tailResponseNo = currentTail,
                    onSave = currentSave,
                )
            }
            // Updated on every event, so ON_RESUME turns tracking back on through the next
            // recomposition.
            trackingLifecycle.value = lifecycle.currentState.isAtLeast(
                Lifecycle.State.RESUMED,
            )
        }
        lifecycle.addObserver(observer)
        onDispose {
            // Also runs when lifecycle or listState changes, so the old list's anchor is saved
            // before the observer goes away.
            state.flush(
                canTrackLifecycle = currentEnabled,
                listState = listState,
                viewport = currentViewport,
                visibleResponseNos = currentVisible,
                responseBounds = currentBounds,
                tailResponseNo = currentTail,
                onSave = currentSave,
            )
            lifecycle.removeObserver(observer)
        }
    }

    LaunchedEffect(listState) {
        snapshotFlow {
            // A null sample means there is nothing to resolve, and the collector treats it as a
            // cue to flush.
            if (!currentEnabled.value) return@snapshotFlow null
            val sampleViewport = currentViewport.value ?: return@snapshotFlow null
            // Zero-size items, non-Int keys, numbers outside visibleResponseNos and numbers
            // without bounds are dropped. For keys 5, 6 and "header" with bounds only for 5, the
            // result is [(5, rect)].
            val visible = listState.layoutInfo.visibleItemsInfo
                .asSequence()
                .filter { it.size > 0 }
                .mapNotNull { item -> item.key as? Int }
                .filter { it in currentVisible.value }
                .mapNotNull { no ->
                    no to (currentBounds.value[no] ?: return@mapNotNull null)
                }
                .toList()
            // The anchor is paired with the scroll flag, so a new sample is emitted when either
            // one changes.
            resolveReaderSavedResponseNo(
                visible,
                sampleViewport,
                currentTail.value,
            )?.to(listState.isScrollInProgress)
        }.collectLatest { sample ->
            if (sample == null) {
                // When tracking has just been disabled, this flush saves any pending anchor and
                // then clears the state.
                state.flush(
                    canTrackLifecycle = currentEnabled,
                    listState = listState,
                    viewport = currentViewport,
                    visibleResponseNos = currentVisible,
                    responseBounds = currentBounds,
                    tailResponseNo = currentTail,
                    onSave = currentSave,
                )
                return@collectLatest
            }
            // Stored even during a scroll, so a pause or dispose flush can still save it.
            state.anchor = sample.first
            // No write while scrolling. The sample that arrives when the scroll ends carries false
            // and leads to the debounced flush.
            if (sample.second) return@collectLatest
            // Debounce: a newer sample cancels this pending write.
            delay(250)
            // Checked again because tracking may have stopped during the delay.
            if (!currentEnabled.value) return@collectLatest
            state.flush(
                canTrackLifecycle = currentEnabled,
                listState = listState,
                viewport = currentViewport,
                visibleResponseNos = currentVisible,
                responseBounds = currentBounds,
                tailResponseNo = currentTail,
                onSave = currentSave,
            )
        }
    }
}

private fun PositionTrackingState.flush(
    canTrackLifecycle: State<Boolean>,
    listState: LazyListState,
    viewport: State<Rect?>,
    visibleResponseNos: State<Set<Int>>,
    responseBounds: State<Map<Int, Rect>>,
    tailResponseNo: State<Int?>,
    onSave: State<(Int) -> Unit>,
) {
    // Resampling happens only while tracking is allowed. A null resolution keeps the previous
    // anchor.
    if (canTrackLifecycle.value) {
        val currentViewport = viewport.value
        if (currentViewport != null) {
            listState.layoutInfo.visibleItemsInfo.asSequence()
                .filter { it.size > 0 }
                .mapNotNull { it.key as? Int }
                .filter { it in visibleResponseNos.value }
                .mapNotNull { no -> no to (responseBounds.value[no] ?: return@mapNotNull null) }
                .toList()
                .let { visible ->
                    resolveReaderSavedResponseNo(visible, currentViewport, tailResponseNo.value)
                }
                ?.let { anchor = it }
        }
    }
    // With anchor 12 and lastEnqueued 12, nothing is saved. With anchor 13, onSave(13) runs and
    // lastEnqueued becomes 13.
    val candidate = anchor?.takeIf { it != lastEnqueued }
    if (candidate != null) {
        onSave.value(candidate)
        lastEnqueued = candidate
    }
    // Once tracking is no longer allowed, forget the anchor so later samples start fresh.
    if (!canTrackLifecycle.value) {
        anchor = null
        lastEnqueued = null
    }
}
