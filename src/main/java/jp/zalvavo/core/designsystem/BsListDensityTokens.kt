/*
 * Holds one list surface's density settings and applies them to base text styles and spacing
 * values supplied by the caller, so a screen switches row density by choosing a different instance
 * rather than changing row code.
 */
package jp.zalvavo.core.designsystem

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp

/**
 * 一覧面ごとの情報量が違っても、行の密度調整は実装せずに宣言的に切り替える。
 */
data class BsListDensityTokens(
    private val titleScale: Float,
    private val metadataScale: Float,
    private val horizontalPaddingAdjustment: Dp,
    private val verticalPaddingAdjustment: Dp,
    private val contentSpacingAdjustment: Dp,
    private val itemSpacingAdjustment: Dp,
    val minimumSingleLineItemHeight: Dp,
) {
    /**
     * Title and metadata keep separate scale factors, so the two text lines can be resized
     * independently.
     */
    fun titleStyle(base: TextStyle): TextStyle = base.scaled(titleScale)

    fun metadataStyle(base: TextStyle): TextStyle = base.scaled(metadataScale)

    /**
     * The caller supplies the base Dp, and the token holds only the adjustment.
     */
    fun horizontalPadding(base: Dp): Dp = base.adjusted(horizontalPaddingAdjustment)

    fun verticalPadding(base: Dp): Dp = base.adjusted(verticalPaddingAdjustment)

    fun contentSpacing(base: Dp): Dp = base.adjusted(contentSpacingAdjustment)

    fun itemSpacing(base: Dp): Dp = base.adjusted(itemSpacingAdjustment)
}
