/*
 * Records a board's favorite refresh time without moving it backward: maxOf keeps the later of the
 * stored value and observedAt, and a missing value counts as lowest.
 */
package jp.zalvavo.core.repository

import jp.zalvavo.core.database.v2.V2RuntimeBoardRouteRow

internal suspend fun ThreadRepository.updateBoardFavoriteRefreshedAt(
    route: V2RuntimeBoardRouteRow,
    boardRouteKey: Long,
    observedAt: Long,
) {
    val current = database.catalogDao()
        .getRuntimeBoardRoute(boardRouteKey)
        ?.lastFavoriteRefreshedAt
    database.catalogDao().updateBoardFavoriteRefreshedAt(
        route.boardId,
        maxOf(current ?: Long.MIN_VALUE, observedAt),
    )
}
