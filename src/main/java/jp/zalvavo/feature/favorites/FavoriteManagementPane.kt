package jp.zalvavo.feature.favorites

/**
 * Private to this file, so only code here can refer to these panes.
 */
private enum class FavoriteManagementPane {
    Groups,
    Boards,
}
