package jp.zalvavo.core.designsystem

/**
 * Outline of the spotlight cutout: Circle or RoundedRectangle.
 */
enum class SpotlightCutoutShape {
    Circle,
    RoundedRectangle,
}
