package jp.zalvavo.feature.favorites

/**
 * The two panes of the group management screen, in the order of its tabs.
 */
internal enum class FavoriteManagementPane {
    Groups,
    Boards,
}
