package jp.zalvavo.core.designsystem

import androidx.compose.ui.graphics.Color

/**
 * MaterialTheme へ混ぜない再開·未読·アンカー等のセマンティック色を保持する。
 */
data class BsSemanticColors(
    val unread: Color,
    val auxiliary: Color,
    val favorite: Color,
    val link: Color,
    val archived: Color,
    val success: Color,
    val warning: Color,
    val danger: Color,
    val surfaceMuted: Color,
    val surfaceRaised: Color,
    val overlay: Color,
    val textSecondary: Color,
    val textTertiary: Color,
    val responseMarkYellow: Color,
    val responseMarkGreen: Color,
    val responseMarkBlue: Color,
    val responseMarkPink: Color,
)
