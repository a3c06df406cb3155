/*
 * Defines a fixed palette of Compose Color constants in two sets of twenty-one entries each, with
 * no logic of its own. The values are built once, when the object is first accessed.
 */
package jp.zalvavo.core.designsystem

import androidx.compose.ui.graphics.Color

/**
 * Raw palette, visible only inside this module. Light and Dark entries pair by name suffix. Values
 * are 0xAARRGGBB.
 */
internal object BsColors {
    val LightCanvas = Color(0xFFF1EEE8)
    val LightSurface = Color(0xFFF8F5EF)
    val LightSurfaceMuted = Color(0xFFE8E2DA)
    val LightSurfaceRaised = Color(0xFFE5E0D8)
    val LightPrimaryContainer = Color(0xFFDDE7FC)
    val LightErrorContainer = Color(0xFFF8DFDB)
    /**
     * The alpha byte 0x14 leaves this overlay mostly transparent, so it shades what lies beneath
     * rather than covering it.
     */
    val LightOverlay = Color(0x14181B28)
    val LightTextPrimary = Color(0xFF2A2E37)
    val LightTextSecondary = Color(0xFF5D6270)
    val LightTextTertiary = Color(0xFF8A8FA3)
    val LightTextInverse = Color(0xFFFFFFFF)
    /**
     * The alpha 0x1F keeps this border faint, unlike the opaque text and surface colours.
     */
    val LightBorderSoft = Color(0x1F434654)
    val LightPrimary = Color(0xFF0D3EA9)
    val LightPrimaryHover = Color(0xFF003594)
    val LightUnread = Color(0xFFA35A00)
    val LightFavorite = Color(0xFF9A5300)
    val LightAnchor = Color(0xFF5B22C8)
    val LightArchived = Color(0xFF9AA0B4)
    val LightSuccess = Color(0xFF2B7A57)
    val LightWarning = Color(0xFFB26A00)
    val LightDanger = Color(0xFFB3261E)

    val DarkCanvas = Color(0xFF0B0E14)
    val DarkSurface = Color(0xFF131722)
    val DarkSurfaceMuted = Color(0xFF232A3B)
    val DarkSurfaceRaised = Color(0xFF22283A)
    val DarkPrimaryContainer = Color(0xFF203453)
    val DarkErrorContainer = Color(0xFF512B2B)
    /**
     * Uses white at the same 0x14 alpha as the light overlay, so it lightens what lies beneath
     * instead of darkening it.
     */
    val DarkOverlay = Color(0x14FFFFFF)
    val DarkTextPrimary = Color(0xFFF3F4F7)
    val DarkTextSecondary = Color(0xFFB2B7C7)
    val DarkTextTertiary = Color(0xFF7D8498)
    /**
     * Has the same value as DarkCanvas, so inverse text matches the dark canvas colour.
     */
    val DarkTextInverse = Color(0xFF0B0E14)
    /**
     * The alpha 0x24 is slightly higher than the light border's 0x1F.
     */
    val DarkBorderSoft = Color(0x24C3C6D6)
    val DarkPrimary = Color(0xFF6DA2FF)
    val DarkPrimaryHover = Color(0xFF8BB7FF)
    val DarkUnread = Color(0xFFFFAE57)
    val DarkFavorite = Color(0xFFFFB25C)
    val DarkAnchor = Color(0xFFB89CFF)
    val DarkArchived = Color(0xFF667089)
    val DarkSuccess = Color(0xFF57B98A)
    val DarkWarning = Color(0xFFF0B14A)
    val DarkDanger = Color(0xFFFF8A7A)
}
