package jp.zalvavo.core.database.v2

import androidx.room.Dao
import jp.zalvavo.core.database.BoardEntity

@Dao
abstract class V2RuntimeCatalogDao {
    // For each board: resolve its area, store the board identity and its route,
    // and add a favorite entry when the board is marked as a favorite.
    open suspend fun upsertBoards(boards: List<BoardEntity>) {
        boards.forEach { entity ->
            val area = findArea(entity.areaId) ?: return@forEach
            val sourceCategoryId = entity.categoryId.toSourceCategoryId()
            val existing = findBoardEntity(entity.boardId)
            val board = V2BoardEntity(
                boardKey = existing?.boardKey ?: 0,
                sourceProvider = "bakusai",
                sourceBoardId = entity.boardId,
                boardName = entity.name,
                lastFetchedAt = newest(existing?.lastFetchedAt, entity.lastFetchedAt),
                lastFavoriteRefreshedAt = newest(
                    existing?.lastFavoriteRefreshedAt,
                    entity.lastFavoriteRefreshedAt,
                ),
            )
            // A non-positive result from the upsert falls back to re-reading the key by source
            // board id; the board is skipped if neither gives a key.
            val boardKey = upsertBoardIdentity(board).takeIf { it > 0 } ?: findBoardEntity(entity.boardId)?.boardKey ?: return@forEach
            // Matching on board, area and category lets repeated imports update the same route
            // row.
            val existingRoute = findBoardRoute(boardKey, area.areaKey, sourceCategoryId)
            upsertBoardRoute(
                V2BoardRouteEntity(
                    boardRouteKey = existingRoute?.boardRouteKey ?: 0,
                    boardKey = boardKey,
                    areaKey = area.areaKey,
                    sourceCategoryId = sourceCategoryId,
                    canonicalBoardUrl = entity.sourceUrl,
                    isFavorite = true,
                    lastRouteSeenAt = entity.lastFetchedAt ?: System.currentTimeMillis(),
                    lastCatalogSeenAt = entity.lastFetchedAt,
                ),
            )
            if (entity.isFavorite) {
                // Re-read the route because a newly inserted one has no key in existingRoute.
                val route = findBoardRoute(boardKey, area.areaKey, sourceCategoryId) ?: return@forEach
                upsertFavoriteBoard(V2FavoriteBoardEntity(boardKey, route.boardRouteKey, System.currentTimeMillis()))
            }
        }
    }
}
