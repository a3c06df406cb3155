/*
 * Holds three fixed composable lambdas as singletons, so each is built once and shared by every
 * caller instead of being recreated at each use. Two render static panels: a bold heading with
 * notice lines, and a heading with one row per library entry. The third renders SettingsScreen
 * with fixed sample values and empty callbacks, so the screen can be shown without real settings
 * state.
 */
package jp.zalvavo.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import jp.zalvavo.core.settings.ListDisplayDensity
import jp.zalvavo.core.settings.LongResponseCollapseThreshold
import jp.zalvavo.core.settings.NgDisplayMode
import jp.zalvavo.core.settings.ReaderBodySize
import jp.zalvavo.core.settings.ReaderInitialPosition
import jp.zalvavo.core.settings.ReaderTitleMode
import jp.zalvavo.core.settings.ThemeMode

internal object SettingsScreenSingletons {
    val noticePanel: @Composable () -> Unit = @Composable {
        // Uses the same padding and spacing as the library panel so both panels line up when shown
        // together.
        Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("注意事項", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            NoticeLine("本アプリは爆サイ.com非公式の閲覧補助リーダーです")
            NoticeLine("投稿は本家サイトで行う設計であり、今後も書き込み機能に対応する予定はありません")
            NoticeLine("サイトへの負荷を抑えるため、キャッシュと頻度制御を行っているためデータの取得が遅いことがあります")
            NoticeLine("サイトの仕様変更や要請により、機能変更または公開停止の可能性があります")
            NoticeLine("広告は仕様変更追従や軽微な保守のために閲覧を妨げない程度に表示させていただいています")
        }
    }

    val libraryPanel: @Composable () -> Unit = @Composable {
        Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("利用ライブラリ", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            // Rows follow the order of libraryInfos; an empty list leaves only the heading.
            libraryInfos.forEach { info ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    // The weight makes the name take all width the version does not need, keeping
                    // the version at the right edge; a long name wraps instead of pushing the
                    // version out.
                    Text(info.name, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface)
                    Text(info.version, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }

    // Settings screen with sample values and no-op callbacks; the remaining parameters keep their defaults
    val settingsPreview: @Composable () -> Unit = @Composable {
        // Arguments are positional, so they must match the SettingsScreen parameter order exactly;
        // swapping two parameters of the same type would still compile but feed values to the
        // wrong settings.
        SettingsScreen(ThemeMode.System, null, ListDisplayDensity.Standard, ReaderBodySize.Standard, ReaderTitleMode.Normal, ReaderInitialPosition.Head, false, false, NgDisplayMode.Collapsed, false, LongResponseCollapseThreshold.Off, listOf(SettingsAreaUi("1", "北海道")), emptyList(), {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, null, false, false, {}, { false }, {}, {}, {}, {}, 300, {}, { _, _ -> }, { _, _ -> }, {})
    }
}
