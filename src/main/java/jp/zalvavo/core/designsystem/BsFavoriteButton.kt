/*
 * A star icon button for toggling a favorite. isFavorite chooses the icon, the description and the
 * tint together. The tap goes straight to onClick, so the caller owns the favorite state and must
 * flip it there.
 */
package jp.zalvavo.core.designsystem

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * A filled star in the favorite color while isFavorite; the description says what a tap does.
 */
@Composable
fun BsFavoriteButton(
    isFavorite: Boolean,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    IconButton(onClick = onClick, enabled = enabled) {
        Icon(
            imageVector = if (isFavorite) Icons.Filled.Star else Icons.Outlined.StarOutline,
            contentDescription = if (isFavorite) "お気に入り解除" else "お気に入り登録",
            tint = if (isFavorite) LocalBsSemanticColors.current.favorite else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
