/*
 * Toggles a board's favorite flag through the catalog repository, discarding any failure.
 */
package jp.zalvavo

import jp.zalvavo.feature.favorites.FavoriteBoardUi

internal suspend fun toggleFavoriteBoard(
  appContainer: BsAppContainer,
  board: FavoriteBoardUi
) {
  runCatching {
    appContainer.catalogRepository.toggleBoardFavorite(board.boardRouteKey)
  }
}
