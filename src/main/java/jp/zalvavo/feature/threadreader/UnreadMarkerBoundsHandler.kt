/*
 * Stores the unread marker's window bounds on each layout and puts its coordinates in slot 1 of
 * the diagnostics marker array.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow

/**
 * The array must hold at least two entries, or writing slot 1 throws an index exception.
 */
internal fun unreadMarkerBoundsHandler(
    diagnosticMarkers: Array<LayoutCoordinates?>,
    unreadMarkerBounds: MutableState<Rect?>,
): (LayoutCoordinates) -> Unit = { coordinates ->
    unreadMarkerBounds.value = coordinates.boundsInWindow()
    diagnosticMarkers[1] = coordinates
}
