package jp.zalvavo.core.designsystem

import androidx.compose.ui.unit.Dp

/**
 * スレッド本文の段組や余白を畫面固有の数値へ散らさないための契約。
 */
data class BsReaderBodyLayoutTokens(
    val contentPadding: Dp,
    val bodyElementSpacing: Dp,
    val showPageDividerSpacing: Boolean,
)
