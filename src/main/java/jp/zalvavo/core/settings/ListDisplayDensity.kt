/*
 * Three density levels for list display, from Comfortable through Standard to Compact.
 */
package jp.zalvavo.core.settings

enum class ListDisplayDensity {
    Comfortable,
    Standard,
    Compact
}
