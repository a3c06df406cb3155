/*
 * Copies a legacy schema-11 snapshot's user data into the v2 tables: favorite threads grouped by
 * board, favorite boards, read boundaries, thread history, and NG settings and keywords. Source
 * ids are translated through the catalog and threads maps, and getValue throws
 * NoSuchElementException when a mapping is missing, which aborts the import. A single favorite
 * group is created first because every group-board row points at its generated key. Each list is
 * inserted only when it is non-empty, so the DAO is never called with an empty batch.
 */
package jp.zalvavo.core.database.v2.bootstrap

import jp.zalvavo.core.database.NgKeywordEntity
import jp.zalvavo.core.database.NgSettingsEntity
import jp.zalvavo.core.database.v2.V2FavoriteBoardEntity
import jp.zalvavo.core.database.v2.V2FavoriteThreadEntity
import jp.zalvavo.core.database.v2.V2FavoriteThreadGroupBoardEntity
import jp.zalvavo.core.database.v2.V2FavoriteThreadGroupEntity
import jp.zalvavo.core.database.v2.V2ThreadHistoryEntity
import jp.zalvavo.core.database.v2.V2ThreadResponseBoundaryEntity

internal suspend fun V2Schema11Importer.importUserData(
    snapshot: LegacySchema11Snapshot,
    catalog: ImportedCatalog,
    threads: ImportedThreads,
) {
    // The returned row id becomes groupId, and every favorite board below is attached to this one
    // group, stamped with the importer's now.
    val groupId = target.favoriteGroupDao().insertGroup(
        V2FavoriteThreadGroupEntity(
            name = "グループ1",
            sortOrder = 1,
            createdAt = now,
            updatedAt = now,
        ),
    )
    val favoriteThreads = snapshot.threads.filter { it.isFavorite }
    // Each board with at least one favorite thread yields exactly one group-board row.
    val favoriteGroupBoards = favoriteThreads
        .groupBy { it.boardId }
        .map { (sourceBoardId, boardThreads) ->
            // The earliest favorited thread decides the board's route in the group.
            val route = boardThreads.minWith(
                compareBy<LegacyThread>({ it.favoriteAddedAt ?: 0L }, { it.threadId }),
            )
            V2FavoriteThreadGroupBoardEntity(
                boardKey = catalog.boardKeyBySourceId.getValue(sourceBoardId),
                favoriteGroupKey = groupId,
                preferredBoardRouteKey = threads.boardRouteByThreadSourceId.getValue(route.threadId),
                assignedAt = now,
            )
        }
    if (favoriteGroupBoards.isNotEmpty()) importDao.insertFavoriteGroupBoards(favoriteGroupBoards)
    // Every favorite thread keeps its own route, independent of the route chosen for its board,
    // and a missing favoriteAddedAt becomes 0.
    val favoriteThreadEntities = favoriteThreads.map { thread ->
        V2FavoriteThreadEntity(
            threadKey = threads.threadKeyBySourceId.getValue(thread.threadId),
            preferredThreadRouteKey = threads.threadRouteBySourceId.getValue(thread.threadId),
            addedAt = thread.favoriteAddedAt ?: 0L,
        )
    }
    if (favoriteThreadEntities.isNotEmpty()) importDao.insertFavoriteThreads(favoriteThreadEntities)
    // Among all catalog routes for this board, the one with the smallest areaId, then the smallest
    // sourceCategoryId, wins; a favorite board with no route throws IllegalStateException.
    val favoriteBoards = snapshot.boards.filter { it.isFavorite }.map { board ->
        val boardRoute = catalog.routeByContext.entries
            .filter { (context) -> context.boardId == board.boardId }
            .minWithOrNull(compareBy({ it.key.areaId }, { it.key.sourceCategoryId }))
            ?: error("Favorite board ${board.boardId} has no route")
        // Favorite boards are always given an addedAt of 0.
        V2FavoriteBoardEntity(catalog.boardKeyBySourceId.getValue(board.boardId), boardRoute.value, addedAt = 0L)
    }
    if (favoriteBoards.isNotEmpty()) importDao.insertFavoriteBoards(favoriteBoards)
    if (snapshot.responseBoundaries.isNotEmpty()) {
        importDao.insertThreadResponseBoundaries(
            snapshot.responseBoundaries.map { boundary ->
                V2ThreadResponseBoundaryEntity(
                    threadKey = threads.threadKeyBySourceId.getValue(boundary.threadId),
                    lastAcknowledgedResponseNo = boundary.lastAcknowledgedResponseNo,
                    updatedAt = boundary.updatedAt,
                )
            },
        )
    }
    if (snapshot.history.isNotEmpty()) {
        importDao.insertThreadHistories(
            snapshot.history.map { history ->
                V2ThreadHistoryEntity(
                    threadKey = threads.threadKeyBySourceId.getValue(history.threadId),
                    threadRouteKey = threads.threadRouteBySourceId.getValue(history.threadId),
                    lastOpenedAt = history.lastOpenedAt,
                )
            },
        )
    }
    // Settings are optional, and when present they keep their source settingId instead of
    // receiving a new one.
    snapshot.ngSettings?.let { settings ->
        importDao.insertNgSettings(
            NgSettingsEntity(
                settingId = settings.settingId,
                currentNgVersion = settings.currentNgVersion,
                updatedAt = settings.updatedAt,
            ),
        )
    }
    // Keywords carry over their ids and deleted flags with no filtering, so soft-deleted entries
    // are imported too.
    if (snapshot.ngKeywords.isNotEmpty()) {
        importDao.insertNgKeywords(
            snapshot.ngKeywords.map { keyword ->
                NgKeywordEntity(
                    keywordId = keyword.keywordId,
                    keyword = keyword.keyword,
                    enabled = keyword.enabled,
                    deleted = keyword.deleted,
                    createdAt = keyword.createdAt,
                    updatedAt = keyword.updatedAt,
                )
            },
        )
    }
}
