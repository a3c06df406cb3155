/*
 * Records the previous marker's window bounds each time its layout is placed and keeps its
 * coordinates in slot 0 of the shared diagnostics marker array.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow

/**
 * The array needs at least one slot; the unread marker handler writes slot 1.
 */
internal fun previousMarkerBoundsHandler(
    diagnosticMarkers: Array<LayoutCoordinates?>,
    previousMarkerBounds: MutableState<Rect?>,
): (LayoutCoordinates) -> Unit = { coordinates ->
    previousMarkerBounds.value = coordinates.boundsInWindow()
    diagnosticMarkers[0] = coordinates
}
