/*
 * Holds composable lambdas as fields of a single object, so each one is built once and reused
 * rather than recreated at every call site. Most supply icons, labels and a hint card for the
 * favorites UI. The last one renders FavoritesScreen with fixed sample data. @JvmField exposes
 * each lambda as a plain static field on the JVM.
 */
package jp.zalvavo.feature.favorites

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object FavoritesScreenSingletons {
    @JvmField
    val lambda_770807406: @Composable (() -> Unit) = @Composable { Icon(imageVector = Icons.Outlined.Settings, contentDescription = "お気に入りグループを管理") }

    @JvmField
    val lambda_1509073814: @Composable (() -> Unit) = @Composable { Icon(imageVector = Icons.Filled.Close, contentDescription = "フィルタをクリア") }

    @JvmField
    val lambda_1114188252: @Composable (() -> Unit) = @Composable { Text(text = "絞込", style = MaterialTheme.typography.bodySmall) }

    @JvmField
    val lambda_432097108: @Composable (RowScope.() -> Unit) = @Composable {
        Text("板の設定を開く")
    }

    @JvmField
    val lambda_386186019: @Composable (() -> Unit) = @Composable {
        // Three texts stacked with 8dp gaps inside 18dp/16dp padding. In Material 3,
        // onPrimaryContainer is the content color meant for a primaryContainer surface.
        Column(
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                "お気に入りの未読確認",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onPrimaryContainer
            )
            Text(
                "循環矢印ボタンでお気に入りスレの新着レスを確認できます。新着がある時は巡回ボタンから、未読のあるスレを続けて読めます。",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onPrimaryContainer
            )
            // Uses primary rather than onPrimaryContainer so the tap-to-close hint stands out from
            // the body text.
            Text(
                "タップして閉じる",
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary
            )
        }
    }

    @JvmField
    val lambda_2026747824: @Composable (() -> Unit) = @Composable {
        // Arguments are positional and must match FavoritesScreen's parameter order. Group 1L is
        // selected and is the only map key, so group 2 shows no threads. Every callback is an
        // empty lambda, so interactions do nothing here.
        FavoritesScreen(
            FavoritesMode.Threads,
            listOf(FavoriteBoardUi("411", "東京ラーメン板", "東京", "グルメ")),
            listOf(
                FavoriteGroupUi(1L, "グループ1", 1, 8),
                FavoriteGroupUi(2L, "グループ2", 0, 0),
            ),
            1L,
            mapOf(
                1L to listOf(FavoriteThreadUi("123", "411", "東京ラーメン板", "絶品ラーメンスレ", 8, true, true))
            ),
            false,
            false,
            null,
            null,
            false,
            false,
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {}
        )
    }
}
