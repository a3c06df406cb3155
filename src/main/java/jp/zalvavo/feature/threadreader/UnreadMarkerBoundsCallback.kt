/*
 * Records the unread marker's window bounds in its shared state and keeps its layout coordinates
 * in slot 1 of diagnosticMarkers.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow

internal class UnreadMarkerBoundsCallback(
    private val diagnosticMarkers: Array<LayoutCoordinates?>,
    private val unreadMarkerBoundsDelegate: MutableState<Rect?>,
) : Function1<LayoutCoordinates, Unit> {
    override fun invoke(coordinates: LayoutCoordinates) {
        storeUnreadMarkerBounds(
            unreadMarkerBoundsDelegate,
            coordinates.boundsInWindow(),
        )
        // Slot 1 belongs to this callback, while the previous-marker callbacks write slot 0.
        diagnosticMarkers[1] = coordinates
    }
}
