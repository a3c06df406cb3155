/*
 * Pairs a text label with a vector icon; as a data class, it compares both values.
 */
package jp.zalvavo

import androidx.compose.ui.graphics.vector.ImageVector

internal data class RootDestination(
    val label: String,
    val icon: ImageVector,
)
