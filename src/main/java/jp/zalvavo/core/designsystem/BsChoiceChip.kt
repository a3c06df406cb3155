/*
 * A selectable text chip built on Material 3 FilterChip with the shared BsShapes.Control shape. It
 * holds no selection state of its own, so the caller must flip selected from onClick.
 */
package jp.zalvavo.core.designsystem

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun BsChoiceChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        modifier = modifier,
        enabled = enabled,
        shape = BsShapes.Control,
    )
}
