package jp.zalvavo.core.database.v2

import androidx.room.Dao
import androidx.room.Transaction

@Dao
internal abstract class V2RuntimeCatalogDao {
    /**
     * Resolves the board route for a search result. The board and its route are created when missing;
     * a missing area is rejected.
     */
    @Transaction
    open suspend fun ensureSearchBoardRoute(
        route: SourceRoute,
        boardName: String,
        timestamp: Long
    ): Long {
        val area = findAreaByRoute(route.source, route.acode, route.ctrid)
            ?: error("検索対象のエリアが見つかりません。ホームで板一覧を更新してください。")
        val boardId = requireNotNull(route.boardId)
        val categoryId = requireNotNull(route.categoryId)
        // An existing board is left untouched, so its display name is not replaced by the search
        // result's name.
        if (findBoardEntity(boardId) == null) {
            upsertBoardIdentity(
                V2BoardEntity(
                    source = route.source,
                    boardId = boardId,
                    displayName = boardName
                )
            )
        }
        val board = checkNotNull(findBoardEntity(boardId)) { "検索先の板を保存できませんでした。" }

        val existing = findBoardRoute(
            boardKey = board.boardKey,
            areaKey = area.areaKey,
            sourceCategoryId = categoryId
        )
        if (existing != null) return existing.boardRouteKey

        upsertBoardRoute(
            V2BoardRouteEntity(
                0L,
                board.boardKey,
                area.areaKey,
                categoryId,
                route.boardUrl(),
                true,
                timestamp
            )
        )
        // Re-read to obtain the stored route key.
        return checkNotNull(findBoardRoute(board.boardKey, area.areaKey, categoryId)) {
            "検索先の板への経路を保存できませんでした。"
        }.boardRouteKey
    }

    /**
     * Replaces the areas of one kind: all areas of that kind are marked unavailable, then the discovered
     * areas are upserted, keeping the key, generation and last fetch time of areas already stored.
     */
    @Transaction
    open suspend fun replaceDiscoveredAreas(kind: String, inputs: List<V2RuntimeAreaInput>) {
        // An empty result is rejected so that it cannot mark every area of the kind unavailable.
        require(inputs.isNotEmpty()) { "area discovery returned no areas for $kind" }
        require(inputs.all { it.kind == kind }) { "area discovery kinds must match" }
        // Areas absent from this discovery stay unavailable; rediscovered ones are set available
        // again by the upserts below.
        markAreasUnavailable(kind)
        // Duplicates by source, acode and ctrid keep their first occurrence; the rest are ordered
        // by input sortOrder and renumbered from zero below, so input orders 10, 30, 20 are stored
        // as 0, 2, 1.
        val unique = inputs
            .distinctBy { Triple(it.source, it.sourceAcode, it.sourceCtrid) }
            .sortedBy { it.sortOrder }
        unique.forEachIndexed { sortOrder, input ->
            val existing = findAreaByRoute(input.source, input.sourceAcode, input.sourceCtrid)
            upsertArea(
                V2AreaEntity(
                    areaKey = existing?.areaKey ?: 0,
                    source = input.source,
                    sourceAcode = input.sourceAcode,
                    sourceCtrid = input.sourceCtrid,
                    kind = input.kind,
                    name = input.name,
                    sourceUrl = input.sourceUrl,
                    sortOrder = sortOrder,
                    catalogGeneration = existing?.catalogGeneration ?: 1L,
                    isAvailableInCurrentAreaCatalog = true,
                    firstDiscoveredAt = input.fetchedAt,
                    lastFetchedAt = existing?.lastFetchedAt
                )
            )
        }
    }
}
