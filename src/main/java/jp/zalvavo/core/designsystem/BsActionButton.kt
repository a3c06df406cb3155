/*
 * Maps each BsActionStyle to a Material 3 button that shows a plain Text label and uses the shared
 * BsShapes.Control shape, so every style has the same corners and differs only in fill and color.
 */
package jp.zalvavo.core.designsystem

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Primary and Danger are filled; Secondary is outlined, so the main action of a row stands out.
 */
@Composable
fun BsActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    style: BsActionStyle = BsActionStyle.Primary,
) {
    when (style) {
        // Arguments are passed by position as onClick, modifier, enabled, which match the first
        // three parameters of Button and OutlinedButton.
        BsActionStyle.Primary -> Button(onClick, modifier, enabled, shape = BsShapes.Control) { Text(text) }
        BsActionStyle.Secondary -> OutlinedButton(onClick, modifier, enabled, shape = BsShapes.Control) { Text(text) }
        // Danger keeps the filled Button of Primary but takes the theme's error and onError colors
        // for container and content.
        BsActionStyle.Danger -> Button(
            onClick,
            modifier,
            enabled,
            shape = BsShapes.Control,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.error,
                contentColor = MaterialTheme.colorScheme.onError,
            ),
        ) { Text(text) }
    }
}
