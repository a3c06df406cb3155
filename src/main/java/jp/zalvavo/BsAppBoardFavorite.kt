/*
 * Toggles a board's favorite state by its route key through the catalog repository.
 */
package jp.zalvavo

import jp.zalvavo.feature.favorites.FavoriteBoardUi

/**
 * 板のお気に入り登録/解除トグル。
 * 失敗しても何も通知しない。
 */
internal suspend fun toggleBoardFavoriteQuietly(appContainer: BsAppContainer, board: FavoriteBoardUi) {
    runCatching {
        appContainer.catalogRepository.toggleBoardFavorite(board.boardRouteKey)
    }
}
