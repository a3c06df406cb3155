/*
 * Defines the three theme mode values: System, Light and Dark.
 */
package jp.zalvavo.core.settings

enum class ThemeMode {
    System,
    Light,
    Dark,
}
