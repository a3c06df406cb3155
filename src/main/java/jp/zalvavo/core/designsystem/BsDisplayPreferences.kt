/*
 * Maps the list density and reader body size settings to design tokens and publishes them through
 * static composition locals. ProvideBsDisplayPreferences converts each setting once for its
 * content, and readerBodyTextStyle reads the size back to restyle the theme's bodyLarge. Outside a
 * provider, the Standard values apply.
 */
package jp.zalvavo.core.designsystem

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import jp.zalvavo.core.settings.ListDisplayDensity
import jp.zalvavo.core.settings.ReaderBodySize

import kotlin.ranges.coerceAtLeast

/**
 * The Standard defaults use scale 1 and zero adjustments, so reading these locals outside a
 * provider has a neutral effect.
 */
val LocalBsListDensityTokens = staticCompositionLocalOf { ListDisplayDensity.Standard.tokens() }
val LocalBsReaderBodySize = staticCompositionLocalOf { ReaderBodySize.Standard }
/**
 * ProvideBsDisplayPreferences sets this local and LocalBsReaderBodySize from the same size, so the
 * two stay consistent.
 */
val LocalBsReaderBodyLayoutTokens = staticCompositionLocalOf { ReaderBodySize.Standard.layoutTokens() }

/**
 * Because the locals are static, a changed setting recomposes all content under this provider.
 */
@Composable
fun ProvideBsDisplayPreferences(
    listDisplayDensity: ListDisplayDensity,
    readerBodySize: ReaderBodySize,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(
        LocalBsListDensityTokens provides listDisplayDensity.tokens(),
        LocalBsReaderBodySize provides readerBodySize,
        LocalBsReaderBodyLayoutTokens provides readerBodySize.layoutTokens(),
        content = content,
    )
}

/**
 * Must run in composition. It uses the size from the nearest provider, or Standard if there is
 * none.
 */
@Composable
fun readerBodyTextStyle(): TextStyle {
    val base = MaterialTheme.typography.bodyLarge
    val size = LocalBsReaderBodySize.current
    return size.textStyle(base)
}

/**
 * Other attributes of base carry over through copy.
 */
fun ReaderBodySize.textStyle(base: TextStyle): TextStyle = when (this) {
    ReaderBodySize.Small -> base.copy(
        fontSize = 13.sp,
        lineHeight = 21.sp,
    )
    ReaderBodySize.Standard -> base
    ReaderBodySize.Large -> base.copy(
        fontSize = 18.sp,
        lineHeight = 31.sp,
    )
}

fun ReaderBodySize.layoutTokens(): BsReaderBodyLayoutTokens = when (this) {
    ReaderBodySize.Small -> BsReaderBodyLayoutTokens(
        contentPadding = 12.dp,
        bodyElementSpacing = 6.dp,
        showPageDividerSpacing = false,
    )
    ReaderBodySize.Standard -> BsReaderBodyLayoutTokens(
        contentPadding = 18.dp,
        bodyElementSpacing = 10.dp,
        showPageDividerSpacing = true,
    )
    // Large keeps Standard's spacing; only its text style differs.
    ReaderBodySize.Large -> BsReaderBodyLayoutTokens(
        contentPadding = 18.dp,
        bodyElementSpacing = 10.dp,
        showPageDividerSpacing = true,
    )
}

fun ListDisplayDensity.tokens(): BsListDensityTokens = when (this) {
    ListDisplayDensity.Comfortable -> BsListDensityTokens(
        titleScale = 1.08f,
        metadataScale = 1.08f,
        verticalPaddingAdjustment = 2.dp,
        contentSpacingAdjustment = 4.dp,
        horizontalPaddingAdjustment = 2.dp,
        itemSpacingAdjustment = 3.dp,
        minimumSingleLineItemHeight = 0.dp,
    )
    ListDisplayDensity.Standard -> BsListDensityTokens(
        titleScale = 1f,
        metadataScale = 1f,
        verticalPaddingAdjustment = 0.dp,
        contentSpacingAdjustment = 0.dp,
        horizontalPaddingAdjustment = 0.dp,
        itemSpacingAdjustment = 0.dp,
        minimumSingleLineItemHeight = 0.dp,
    )
    // Only Compact sets a minimum single-line height. Its negative adjustments are clamped by
    // adjusted, so 2dp of padding with -4dp becomes 0dp.
    ListDisplayDensity.Compact -> BsListDensityTokens(
        titleScale = 0.9f,
        metadataScale = 0.9f,
        verticalPaddingAdjustment = (-4).dp,
        contentSpacingAdjustment = (-5).dp,
        horizontalPaddingAdjustment = (-3).dp,
        itemSpacingAdjustment = (-1).dp,
        minimumSingleLineItemHeight = 48.dp,
    )
}

// Applies a (possibly negative) adjustment without going below zero.
internal fun Dp.adjusted(adjustment: Dp): Dp = (this + adjustment).coerceAtLeast(0.dp)

/**
 * Multiplies font size and line height, so a scale of 0.9 turns 20sp into 18sp. A scale of exactly
 * 1 returns the same instance without copying.
 */
internal fun TextStyle.scaled(scale: Float): TextStyle {
    if (scale == 1f) return this
    return copy(
        fontSize = fontSize * scale,
        lineHeight = lineHeight * scale,
    )
}
