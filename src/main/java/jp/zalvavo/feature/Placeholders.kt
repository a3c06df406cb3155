/*
 * Renders a full-screen placeholder made of a fixed brand heading, a caller-supplied title and a
 * body text, stacked left-aligned and vertically centered in a padded box. Most colors come from
 * the Material theme, but the body color comes from the LocalBsSemanticColors composition local.
 */
package jp.zalvavo.feature

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import jp.zalvavo.core.designsystem.LocalBsSemanticColors

@Composable
fun PlaceholderScreen(title: String, body: String) {
    // The value is read once per composition, and only the body Text uses it.
    val colors = LocalBsSemanticColors.current
    // Padding is applied after background, so the background also fills the 24dp margin, and
    // contentAlignment centers the column vertically.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        // fillMaxWidth with Alignment.Start keeps the text left-aligned inside the centered Box,
        // and spacedBy puts 16dp between each pair of the three texts.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "BAKUSAI ARCHIVE",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleLarge,
            )
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.headlineMedium,
            )
            Text(
                text = body,
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}
