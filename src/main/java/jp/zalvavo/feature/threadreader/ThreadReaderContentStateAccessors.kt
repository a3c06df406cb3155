/*
 * Accessors of ThreadReaderContent's state holders, called by its callback classes.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect

/** The current viewport callback. */
internal fun currentViewportCallbackOf(currentViewportCallback: State<(List<Int>) -> Unit>): (List<Int>) -> Unit =
    currentViewportCallback.value

/** Whether the opening realignment is still pending. */
internal fun isOpeningRealignPending(pendingOpeningRealign: MutableState<Boolean>): Boolean =
    pendingOpeningRealign.value

internal fun setOpeningRealignPending(pendingOpeningRealign: MutableState<Boolean>, value: Boolean) {
    pendingOpeningRealign.value = value
}

/** Whether the initial jump was handled. */
internal fun isInitialJumpHandled(initialJumpHandled: MutableState<Boolean>): Boolean =
    initialJumpHandled.value

internal fun setInitialJumpHandled(initialJumpHandled: MutableState<Boolean>, value: Boolean) {
    initialJumpHandled.value = value
}

/** Stores the previous-position marker's bounds. */
internal fun storePreviousMarkerBounds(previousMarkerBounds: MutableState<Rect?>, value: Rect?) {
    previousMarkerBounds.value = value
}

/** Stores the unread marker's bounds. */
internal fun storeUnreadMarkerBounds(unreadMarkerBounds: MutableState<Rect?>, value: Rect?) {
    unreadMarkerBounds.value = value
}
