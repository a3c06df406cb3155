/*
 * Asks the repository to toggle a thread's favorite status and returns its result.
 */
package jp.zalvavo.feature.threadreader

import jp.zalvavo.core.repository.ThreadRepository

/**
 * A null repository or threadId throws NullPointerException through !!, while threadRouteKey may
 * be null.
 */
internal suspend fun toggleFavoriteRequest(
    repository: ThreadRepository?,
    threadId: String?,
    threadRouteKey: Long?,
): ThreadRepository.ToggleFavoriteResult =
    repository!!.toggleThreadFavorite(
        threadId!!,
        threadRouteKey,
    )
