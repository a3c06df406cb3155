/*
 * Holds one navigation destination as a route key, a visible label and an icon.
 */
package jp.zalvavo.feature

import androidx.compose.ui.graphics.vector.ImageVector

data class RootDestination(
    val route: String,
    val label: String,
    val icon: ImageVector,
)
