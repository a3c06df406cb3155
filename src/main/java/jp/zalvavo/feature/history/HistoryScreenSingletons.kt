/*
 * Holds the history screen's composable lambdas as vals of one object, so each is created once and
 * the same instance is passed on every recomposition. The receiverless one suits plain slots such
 * as a title, and the RowScope ones suit content slots with that receiver, such as button content.
 */
package jp.zalvavo.feature.history

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by the history screen.
internal object HistoryScreenSingletons {
    // Trailing list item that leaves room below the last entry.
    internal val bottomSpacerItem: @Composable LazyItemScope.() -> Unit =
        {
            Spacer(
                modifier = Modifier.height(
                    height = 112.dp
                ),
            )
        }

    /**
     * Label meaning "delete history and cache", the fuller of the two delete choices.
     */
    internal val deleteHistoryAndCacheText: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "履歴とキャッシュを削除",
            )
        }

    /**
     * Cancel label, with the same RowScope shape as the delete labels.
     */
    internal val cancelText: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "キャンセル",
            )
        }

    /**
     * Label meaning "delete history only", which leaves the cache in place.
     */
    internal val deleteHistoryOnlyText: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "履歴のみ削除",
            )
        }

    /**
     * Title meaning "delete browsing history"; it has no receiver, so it fits plain composable
     * slots.
     */
    internal val deleteHistoryTitle: @Composable () -> Unit =
        {
            Text(
                text = "閲覧履歴を削除",
            )
        }
}
