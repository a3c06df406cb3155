/*
 * Marks which screen opened an overlay; home board navigation passes Home.
 */
package jp.zalvavo

internal enum class OverlaySource {
    Home,
    Favorites,
    History,
}
