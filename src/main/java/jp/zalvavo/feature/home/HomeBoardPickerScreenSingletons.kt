/*
 * Composable preview content stored as top-level lambda values, with the surface lambda wrapping
 * the message lambda.
 */
package jp.zalvavo.feature.home

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Preview content shown in place of the live board picker.
internal val previewSurface: @Composable () -> Unit = {
    Surface {
        previewMessage()
    }
}

/**
 * Fixed padded note explaining why previews show no real boards.
 */
internal val previewMessage: @Composable () -> Unit = {
    Text(
        text = "Preview uses live repository in app runtime only.",
        modifier = Modifier.padding(20.dp),
    )
}
