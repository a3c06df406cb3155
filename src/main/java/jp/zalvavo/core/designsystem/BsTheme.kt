/*
 * Builds the app's Compose theme from a dark-or-light flag and two display preferences. BsTheme
 * picks a Material color scheme and a matching set of extra semantic colors using the same flag.
 * It exposes the semantic set through LocalBsSemanticColors, then builds fixed shapes and
 * typography and wraps everything in MaterialTheme. Inside MaterialTheme,
 * ProvideBsDisplayPreferences passes list density and reader body size on to the caller's content.
 * responseMark turns a ResponseMarkColor into one of four tint fields of whichever semantic set
 * the caller holds.
 */
package jp.zalvavo.core.designsystem

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import jp.zalvavo.R
import jp.zalvavo.core.model.ResponseMarkColor
import jp.zalvavo.core.settings.ListDisplayDensity
import jp.zalvavo.core.settings.ReaderBodySize

/**
 * The default lambda throws IllegalStateException, so reading this outside BsTheme fails at once
 * instead of falling back to a guess. Because it is static, a new provided value recomposes the
 * whole subtree rather than only the readers. Here that happens only when BsTheme switches between
 * its two fixed instances.
 */
val LocalBsSemanticColors = staticCompositionLocalOf<BsSemanticColors> {
    error("BsSemanticColors not provided")
}

/**
 * Most fields reuse BsColors light tokens, and auxiliary reuses the primary color. The four
 * response mark tints are literal colors that exist only here, so changing them means editing this
 * file rather than BsColors.
 */
private val LightSemanticColors = BsSemanticColors(
    unread = BsColors.LightUnread,
    auxiliary = BsColors.LightPrimary,
    favorite = BsColors.LightFavorite,
    link = BsColors.LightAnchor,
    archived = BsColors.LightArchived,
    success = BsColors.LightSuccess,
    warning = BsColors.LightWarning,
    danger = BsColors.LightDanger,
    surfaceMuted = BsColors.LightSurfaceMuted,
    surfaceRaised = BsColors.LightSurfaceRaised,
    overlay = BsColors.LightOverlay,
    textSecondary = BsColors.LightTextSecondary,
    textTertiary = BsColors.LightTextTertiary,
    responseMarkYellow = Color(0xFFF9F0D5),
    responseMarkGreen = Color(0xFFE8F1E5),
    responseMarkBlue = Color(0xFFE7F0FA),
    responseMarkPink = Color(0xFFF9EBEF),
)

/**
 * This must stay field-for-field parallel to LightSemanticColors. Any field added to
 * BsSemanticColors needs a value in both sets, and BsTheme swaps the two wholesale.
 */
private val DarkSemanticColors = BsSemanticColors(
    unread = BsColors.DarkUnread,
    auxiliary = BsColors.DarkPrimary,
    favorite = BsColors.DarkFavorite,
    link = BsColors.DarkAnchor,
    archived = BsColors.DarkArchived,
    success = BsColors.DarkSuccess,
    warning = BsColors.DarkWarning,
    danger = BsColors.DarkDanger,
    surfaceMuted = BsColors.DarkSurfaceMuted,
    surfaceRaised = BsColors.DarkSurfaceRaised,
    overlay = BsColors.DarkOverlay,
    textSecondary = BsColors.DarkTextSecondary,
    textTertiary = BsColors.DarkTextTertiary,
    responseMarkYellow = Color(0xFF342F1F),
    responseMarkGreen = Color(0xFF1D342C),
    responseMarkBlue = Color(0xFF1C2F47),
    responseMarkPink = Color(0xFF382635),
)

/**
 * The secondary roles repeat the primary values and the tertiary roles use the anchor color, so
 * Material components that default to secondary look the same as primary ones. The light container
 * ladder runs lowest and low as surface, container as canvas, high as muted, and highest as
 * raised.
 */
private val LightColors = lightColorScheme(
    primary = BsColors.LightPrimary,
    onPrimary = BsColors.LightTextInverse,
    primaryContainer = BsColors.LightPrimaryContainer,
    onPrimaryContainer = BsColors.LightPrimary,
    secondary = BsColors.LightPrimary,
    onSecondary = BsColors.LightTextInverse,
    secondaryContainer = BsColors.LightPrimaryContainer,
    onSecondaryContainer = BsColors.LightPrimary,
    tertiary = BsColors.LightAnchor,
    onTertiary = BsColors.LightTextInverse,
    tertiaryContainer = BsColors.LightSurfaceRaised,
    onTertiaryContainer = BsColors.LightAnchor,
    error = BsColors.LightDanger,
    onError = BsColors.LightTextInverse,
    errorContainer = BsColors.LightErrorContainer,
    onErrorContainer = BsColors.LightDanger,
    background = BsColors.LightCanvas,
    onBackground = BsColors.LightTextPrimary,
    surface = BsColors.LightSurface,
    onSurface = BsColors.LightTextPrimary,
    surfaceVariant = BsColors.LightSurfaceMuted,
    onSurfaceVariant = BsColors.LightTextSecondary,
    surfaceDim = BsColors.LightSurfaceMuted,
    surfaceBright = BsColors.LightSurface,
    surfaceContainerLowest = BsColors.LightSurface,
    surfaceContainerLow = BsColors.LightSurface,
    surfaceContainer = BsColors.LightCanvas,
    surfaceContainerHigh = BsColors.LightSurfaceMuted,
    surfaceContainerHighest = BsColors.LightSurfaceRaised,
    outline = BsColors.LightTextSecondary,
    outlineVariant = BsColors.LightBorderSoft,
    inverseSurface = BsColors.LightTextPrimary,
    inverseOnSurface = BsColors.LightTextInverse,
    inversePrimary = BsColors.LightPrimaryHover,
)

/**
 * The dark ladder is not a mirror of the light one. Lowest, dim and background are canvas, low and
 * container are surface, and bright is raised. A change to one scheme's surface roles does not
 * carry over to the other.
 */
private val DarkColors = darkColorScheme(
    primary = BsColors.DarkPrimary,
    onPrimary = BsColors.DarkTextInverse,
    primaryContainer = BsColors.DarkPrimaryContainer,
    onPrimaryContainer = BsColors.DarkPrimary,
    secondary = BsColors.DarkPrimary,
    onSecondary = BsColors.DarkTextInverse,
    secondaryContainer = BsColors.DarkPrimaryContainer,
    onSecondaryContainer = BsColors.DarkPrimary,
    tertiary = BsColors.DarkAnchor,
    onTertiary = BsColors.DarkTextInverse,
    tertiaryContainer = BsColors.DarkSurfaceRaised,
    onTertiaryContainer = BsColors.DarkAnchor,
    error = BsColors.DarkDanger,
    onError = BsColors.DarkTextInverse,
    errorContainer = BsColors.DarkErrorContainer,
    onErrorContainer = BsColors.DarkDanger,
    background = BsColors.DarkCanvas,
    onBackground = BsColors.DarkTextPrimary,
    surface = BsColors.DarkSurface,
    onSurface = BsColors.DarkTextPrimary,
    surfaceVariant = BsColors.DarkSurfaceMuted,
    onSurfaceVariant = BsColors.DarkTextSecondary,
    surfaceDim = BsColors.DarkCanvas,
    surfaceBright = BsColors.DarkSurfaceRaised,
    surfaceContainerLowest = BsColors.DarkCanvas,
    surfaceContainerLow = BsColors.DarkSurface,
    surfaceContainer = BsColors.DarkSurface,
    surfaceContainerHigh = BsColors.DarkSurfaceMuted,
    surfaceContainerHighest = BsColors.DarkSurfaceRaised,
    outline = BsColors.DarkTextSecondary,
    outlineVariant = BsColors.DarkBorderSoft,
    inverseSurface = BsColors.DarkTextPrimary,
    inverseOnSurface = BsColors.DarkTextInverse,
    inversePrimary = BsColors.DarkPrimaryHover,
)

/**
 * This uses the platform sans-serif, so UI text needs no bundled font file.
 */
private val UiFont = FontFamily.SansSerif
/**
 * Only regular and bold files are bundled. Other weights requested against this family are matched
 * against these two by Compose's font resolution.
 */
private val BodyFont = FontFamily(
    Font(R.font.bizudpgothic_regular, weight = FontWeight.Normal),
    Font(R.font.bizudpgothic_bold, weight = FontWeight.Bold),
)

/**
 * The when has no else branch, so adding a constant to ResponseMarkColor stops this from compiling
 * until it is mapped. Called on LocalBsSemanticColors.current, Blue yields responseMarkBlue from
 * DarkSemanticColors in dark mode and from LightSemanticColors otherwise.
 */
fun BsSemanticColors.responseMark(color: ResponseMarkColor): Color {
    return when (color) {
        ResponseMarkColor.Yellow -> responseMarkYellow
        ResponseMarkColor.Green -> responseMarkGreen
        ResponseMarkColor.Blue -> responseMarkBlue
        ResponseMarkColor.Pink -> responseMarkPink
    }
}

/**
 * darkTheme defaults to the system setting read during composition. The two preference parameters
 * are not applied to typography here; they are only forwarded.
 */
@Composable
fun BsTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    displayDensity: ListDisplayDensity = ListDisplayDensity.Standard,
    readerBodySize: ReaderBodySize = ReaderBodySize.Standard,
    content: @Composable () -> Unit,
) {
    // Both selections read the same flag, so the Material scheme and the semantic set are never
    // mixed between light and dark.
    val colors = if (darkTheme) DarkColors else LightColors
    val semantic = if (darkTheme) DarkSemanticColors else LightSemanticColors

    // The provider sits outside MaterialTheme, so MaterialTheme and everything inside it,
    // including content, can read the semantic colors.
    CompositionLocalProvider(LocalBsSemanticColors provides semantic) {
        // Shapes is rebuilt on each recomposition of this block. The three smallest sizes are
        // inline rounded corners, while large and extraLarge defer to BsShapes, so cards and
        // toolbars change there.
        val shapes = Shapes(
            extraSmall = RoundedCornerShape(8.dp),
            small = RoundedCornerShape(12.dp),
            medium = RoundedCornerShape(16.dp),
            large = BsShapes.Card,
            extraLarge = BsShapes.Toolbar,
        )
        // The UI roles use UiFont, and only bodyLarge and bodyMedium use BodyFont, with looser
        // leading for reading: 15sp on 27sp and 13sp on 23sp. By contrast, bodySmall is 12sp on
        // 18sp. Roles not listed, such as display styles and headlineLarge, keep the Typography
        // constructor defaults.
        val typography = Typography(
            headlineMedium = TextStyle(
                fontFamily = UiFont,
                fontWeight = FontWeight.ExtraBold,
                fontSize = 22.sp,
                lineHeight = 30.sp,
            ),
            headlineSmall = TextStyle(
                fontFamily = UiFont,
                fontWeight = FontWeight.Bold,
                fontSize = 20.sp,
                lineHeight = 28.sp,
            ),
            titleLarge = TextStyle(
                fontFamily = UiFont,
                fontWeight = FontWeight.Bold,
                fontSize = 18.sp,
                lineHeight = 26.sp,
            ),
            titleMedium = TextStyle(
                fontFamily = UiFont,
                fontWeight = FontWeight.SemiBold,
                fontSize = 16.sp,
                lineHeight = 24.sp,
            ),
            titleSmall = TextStyle(
                fontFamily = UiFont,
                fontWeight = FontWeight.SemiBold,
                fontSize = 14.sp,
                lineHeight = 20.sp,
            ),
            bodyLarge = TextStyle(
                fontFamily = BodyFont,
                fontWeight = FontWeight.Normal,
                fontSize = 15.sp,
                lineHeight = 27.sp,
            ),
            bodyMedium = TextStyle(
                fontFamily = BodyFont,
                fontWeight = FontWeight.Normal,
                fontSize = 13.sp,
                lineHeight = 23.sp,
            ),
            bodySmall = TextStyle(
                fontFamily = UiFont,
                fontWeight = FontWeight.Normal,
                fontSize = 12.sp,
                lineHeight = 18.sp,
            ),
            labelLarge = TextStyle(
                fontFamily = UiFont,
                fontWeight = FontWeight.SemiBold,
                fontSize = 14.sp,
                lineHeight = 20.sp,
            ),
            labelMedium = TextStyle(
                fontFamily = UiFont,
                fontWeight = FontWeight.SemiBold,
                fontSize = 12.sp,
                lineHeight = 16.sp,
            ),
            labelSmall = TextStyle(
                fontFamily = UiFont,
                fontWeight = FontWeight.SemiBold,
                fontSize = 11.sp,
                lineHeight = 16.sp,
            ),
        )

        // ProvideBsDisplayPreferences runs inside MaterialTheme's content, so it composes under
        // the color scheme, shapes and typography set here. The caller's content is passed through
        // it rather than given to MaterialTheme directly, so content always sees both preferences.
        MaterialTheme(
            colorScheme = colors,
            shapes = shapes,
            typography = typography,
            content = {
                ProvideBsDisplayPreferences(
                    listDisplayDensity = displayDensity,
                    readerBodySize = readerBodySize,
                    content = content,
                )
            },
        )
    }
}
