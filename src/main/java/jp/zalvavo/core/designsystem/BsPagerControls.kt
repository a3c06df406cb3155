/*
 * Lays out paging controls in one row. Previous and next are outlined BsActionButtons, each
 * enabled by its own flag, with the indicator text between them. The caller keeps the page state
 * and decides when each button is enabled.
 */
package jp.zalvavo.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Previous, the page indicator and next in one row; a refresh button follows when onRefresh is given.
 */
@Composable
fun BsPagerControls(
    indicatorText: String,
    previousText: String,
    nextText: String,
    previousEnabled: Boolean,
    nextEnabled: Boolean,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onRefresh: (() -> Unit)? = null,
    refreshEnabled: Boolean = true,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BsActionButton(previousText, onPrevious, enabled = previousEnabled, style = BsActionStyle.Secondary)
        // weight(1f) gives the indicator all the width left over after the buttons, which pushes
        // next and refresh to the right end.
        Text(indicatorText, Modifier.weight(1f), style = MaterialTheme.typography.labelLarge)
        BsActionButton(nextText, onNext, enabled = nextEnabled, style = BsActionStyle.Secondary)
        // Without onRefresh no button is added at all, and refreshEnabled then has no effect.
        onRefresh?.let { BsRefreshButton(contentDescription = "再読み込み", enabled = refreshEnabled, onClick = it) }
    }
}
