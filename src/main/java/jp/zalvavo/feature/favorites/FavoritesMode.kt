package jp.zalvavo.feature.favorites

/**
 * Declaration order fixes the ordinals, so Boards is 0 and Threads is 1.
 */
enum class FavoritesMode {
    Boards,
    Threads,
}
