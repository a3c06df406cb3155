/*
 * Three display modes for this setting: Collapsed, Revealable or Hidden.
 */
package jp.zalvavo.core.settings

enum class NgDisplayMode {
    Collapsed,
    Revealable,
    Hidden
}
