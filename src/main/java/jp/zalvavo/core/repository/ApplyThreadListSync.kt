/*
 * Applies the verified board moves first. It then clears this route page's thread-list placements,
 * sparing threads whose ids are listed, and finally saves the fetched threads.
 */
package jp.zalvavo.core.repository

import jp.zalvavo.core.database.ThreadEntity

internal suspend fun ThreadRepository.applyThreadListSync(
    moves: List<VerifiedBoardMove>,
    ids: List<String>,
    boardRouteKey: Long,
    page: Int,
    threads: List<ThreadEntity>,
) {
    boardRelocation.apply(moves)
    // An empty ids list clears every placement on the page.
    if (ids.isEmpty()) {
        database.threadDao()
            .clearThreadListPlacementForRoutePage(boardRouteKey, page)
    } else {
        database.threadDao()
            .clearThreadListPlacementForRoutePageNotIn(boardRouteKey, page, ids)
    }
    saveThreadListEntities(boardRouteKey, threads)
}
