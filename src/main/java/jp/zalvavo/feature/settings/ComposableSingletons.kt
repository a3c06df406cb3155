/*
 * Holds ready-made composable lambdas, each created once in an object-level val so every caller
 * reuses the same instance across recompositions. Each object groups the lambdas for one screen or
 * dialog: fixed help and button texts, a notice card, a library list card, and a settings screen
 * with fixed arguments. None of them keeps state, and only the library card's content depends on a
 * list defined elsewhere.
 */
package jp.zalvavo.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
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

internal object `ComposableSingletons$HelpScreenKt` {
  /**
   * Its LazyItemScope receiver means it can only be invoked as a lazy list item's content, where
   * it shows the opening prompt with 16.dp of vertical padding.
   */
  internal val `lambda$41122305`: @Composable LazyItemScope.() -> Unit = {
    Text(text = "知りたい項目を選んでください。", modifier = Modifier.padding(vertical = 16.dp),
        style = MaterialTheme.typography.bodyMedium)
  }
}

internal object `ComposableSingletons$LegacyDatabaseCleanupDialogKt` {
  /**
   * The RowScope receiver matches a button content slot, so the label is laid out inside the
   * button's row.
   */
  internal val `lambda$_1347085737`: @Composable RowScope.() -> Unit = {
    Text(text = "閉じる")
  }
}

internal object `ComposableSingletons$MigrationEvaluationResetDialogKt` {
  /**
   * Like the close label, it has a RowScope receiver so it fits a button content slot.
   */
  internal val `lambda$_1281434249`: @Composable RowScope.() -> Unit = {
    Text(text = "キャンセル")
  }
}

internal object `ComposableSingletons$SettingsScreenKt` {
  /**
   * Has no receiver, so it fits slots typed as a plain composable lambda.
   */
  internal val `lambda$_1550245145`: @Composable () -> Unit = {
    Text(text = "キーワード")
  }

  /**
   * Shows a bold title and then five NoticeLine rows, spaced 12.dp apart inside 18.dp of padding.
   * Adding a notice means adding another NoticeLine call in this column.
   */
  internal val `lambda$_824825423`: @Composable () -> Unit = {
    Column(modifier = Modifier.fillMaxWidth().padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)) {
      Text(
          text = "注意事項",
          fontWeight = FontWeight.Bold,
          style = MaterialTheme.typography.titleLarge
        )
      NoticeLine("本アプリは爆サイ.com非公式の閲覧補助リーダーです")
      NoticeLine(
          "投稿は本家サイトで行う設計であり、今後も書き込み機能に対応する予定はありません"
        )
      NoticeLine(
          "サイトへの負荷を抑えるため、キャッシュと頻度制御を行っているためデータの取得が遅いことがあります"
        )
      NoticeLine("サイトの仕様変更や要請により、機能変更または公開停止の可能性があります")
      NoticeLine(
          "広告は仕様変更追従や軽微な保守のために閲覧を妨げない程度に表示させていただいています"
        )
    }
  }

  internal val `lambda$1338476786`: @Composable () -> Unit = {
    Column(modifier = Modifier.fillMaxWidth().padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)) {
      Text(
          text = "利用ライブラリ",
          fontWeight = FontWeight.Bold,
          style = MaterialTheme.typography.titleLarge
        )
      // Emits one row for each entry of libraryInfos, in list order. An empty list leaves only the
      // title.
      libraryInfos.forEach { info ->
        Row(modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically) {
          // weight(1f) gives the name all the width the version text leaves free, so a long name
          // wraps within that space while the version stays at the right edge.
          Text(modifier = Modifier.weight(1f),
              text = info.name,
              color = MaterialTheme.colorScheme.onSurface,
              style = MaterialTheme.typography.bodyMedium)
          // The variant color and semibold label style make the version read as secondary to the
          // name.
          Text(
              text = info.version,
              color = MaterialTheme.colorScheme.onSurfaceVariant,
              fontWeight = FontWeight.SemiBold,
              style = MaterialTheme.typography.labelMedium
            )
        }
      }
    }
  }

  // Settings screen filled with sample values and no-op callbacks.
  internal val `lambda$635864402`: @Composable () -> Unit = {
    SettingsScreen(
      ThemeMode.System,
      null,
      ListDisplayDensity.Standard,
      ReaderBodySize.Standard,
      ReaderTitleMode.Normal,
      ReaderInitialPosition.Head,
      false,
      false,
      NgDisplayMode.Collapsed,
      false,
      LongResponseCollapseThreshold.Off,
      listOf(SettingsAreaUi("1", "北海道")),
      emptyList(),
      {  },
      {  },
      {  },
      {  },
      {  },
      {  },
      {  },
      {  },
      {  },
      {  },
      {  },
      {  },
      {  },
      null,
      false,
      false,
      {  },
      { false },
      {  },
      {  },
      {  },
      {  },
      300,
      {  },
      { _, _ ->  },
      { _, _ ->  },
      {  }
    )
  }
}
