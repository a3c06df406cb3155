/*
 * Shows a coach mark over the screen. A full-size Canvas draws a dark scrim and clears a hole over
 * the target, and a card at the bottom holds the title, the highlight label, the description and
 * two buttons. The caller gives the target bounds; with a null targetRect the whole screen stays
 * dimmed and only the card is shown.
 */
package jp.zalvavo.core.designsystem

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

/**
 * Dims the screen except a cutout over targetRect (in root coordinates) and explains it in a card.
 * Skip calls onDismiss; the action button calls onContinue.
 */
@Composable
fun SpotlightGuideOverlay(
    targetRect: Rect?,
    title: String,
    description: String,
    highlightLabel: String,
    actionLabel: String,
    onDismiss: () -> Unit,
    onContinue: () -> Unit,
    cutoutShape: SpotlightCutoutShape = SpotlightCutoutShape.RoundedRectangle,
) {
    Box(Modifier.fillMaxSize()) {
        // Offscreen compositing draws the canvas into its own layer, so BlendMode.Clear erases
        // only scrim pixels there and the content beneath shows through.
        Canvas(Modifier.fillMaxSize().graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }) {
            drawRect(Color.Black.copy(alpha = 0.6f))
            // Inflating by 8 dp adds padding on every side, so a 48 by 48 dp target gets a 64 by
            // 64 dp hole and its edges are not cut off.
            targetRect?.inflate(8.dp.toPx())?.let { rect ->
                when (cutoutShape) {
                    // The radius is half of the longer side. For a 64 by 40 hole that gives a
                    // radius of 32, so the circle spans the full width.
                    SpotlightCutoutShape.Circle -> drawCircle(Color.Transparent, rect.maxDimension / 2, rect.center, blendMode = BlendMode.Clear)
                    SpotlightCutoutShape.RoundedRectangle -> drawRoundRect(
                        Color.Transparent,
                        rect.topLeft,
                        rect.size,
                        CornerRadius(16.dp.toPx()),
                        blendMode = BlendMode.Clear,
                    )
                }
            }
        }
        Surface(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(16.dp),
            shape = BsShapes.Card,
            tonalElevation = 6.dp,
        ) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(title, style = MaterialTheme.typography.titleLarge)
                Text(highlightLabel, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
                Text(description, style = MaterialTheme.typography.bodyMedium)
                // Arrangement.End pushes both buttons to the right, with skip placed before the
                // main action.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = onDismiss, content = SpotlightGuideOverlaySingletons.skipButtonLabel)
                    BsActionButton(actionLabel, onContinue)
                }
            }
        }
    }
}
