/*
 * Flips a thread's favorite state by its id, silently discarding any failure the repository
 * throws.
 */
package jp.zalvavo

import jp.zalvavo.feature.favorites.FavoriteThreadUi

internal suspend fun toggleFavoriteThread(
    appContainer: BsAppContainer,
    thread: FavoriteThreadUi,
) {
    runCatching { appContainer.threadRepository.toggleThreadFavorite(thread.id) }
}
