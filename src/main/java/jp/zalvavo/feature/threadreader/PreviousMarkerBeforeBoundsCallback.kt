/*
 * When called with a marker's coordinates, it records their window-space bounds in the shared
 * previous-marker state and then keeps the raw coordinates for diagnostics.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow

/**
 * Writes slot 0 of diagnosticMarkers. PreviousMarkerAfterBoundsCallback writes the same slot, so
 * whichever ran last wins.
 */
internal class PreviousMarkerBeforeBoundsCallback(
    private val diagnosticMarkers: Array<LayoutCoordinates?>,
    private val previousMarkerBoundsDelegate: MutableState<Rect?>,
) : Function1<LayoutCoordinates, Unit> {
    override fun invoke(coordinates: LayoutCoordinates) {
        storePreviousMarkerBounds(
            previousMarkerBoundsDelegate,
            coordinates.boundsInWindow(),
        )
        // The raw coordinates are kept alongside, since the Rect above is only a snapshot of them.
        diagnosticMarkers[0] = coordinates
    }
}
