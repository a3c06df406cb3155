/*
 * Has the same body as previousMarkerBoundsHandler: stores the previous marker's window bounds and
 * writes slot 0 of the marker array.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow

/**
 * If both handlers share one array and state, the last layout callback to run decides the stored
 * values.
 */
internal fun previousMarkerBoundsHandlerAlt(
    diagnosticMarkers: Array<LayoutCoordinates?>,
    previousMarkerBounds: MutableState<Rect?>,
): (LayoutCoordinates) -> Unit = { coordinates ->
    previousMarkerBounds.value = coordinates.boundsInWindow()
    diagnosticMarkers[0] = coordinates
}
