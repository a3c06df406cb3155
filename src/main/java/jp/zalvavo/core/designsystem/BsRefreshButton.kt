/*
 * A refresh icon button with no text of its own, so contentDescription is the only label a screen
 * reader gets.
 */
package jp.zalvavo.core.designsystem

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
fun BsRefreshButton(
    contentDescription: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    IconButton(onClick = onClick, enabled = enabled) {
        Icon(Icons.Filled.Refresh, contentDescription = contentDescription)
    }
}
