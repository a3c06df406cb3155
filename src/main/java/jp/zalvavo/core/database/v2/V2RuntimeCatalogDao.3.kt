package jp.zalvavo.core.database.v2

import androidx.room.Transaction

abstract class V2RuntimeCatalogDao {

    /*
     * Replaces a runtime area's catalog: validates the input, rebuilds sections, boards,
     * routes and placements, then updates the area's generation.
     */
    @Transaction
    open suspend fun replaceRuntimeAreaCatalog(
        areaKey: Long,
        categories: List<V2RuntimeCategoryInput>,
        boards: List<V2RuntimeBoardInput>,
        fetchedAt: Long,
    ) {
        // Both checks run before anything is marked or deleted, so an empty fetch fails without
        // clearing the area's existing catalog.
        require(categories.isNotEmpty()) { "catalog returned no categories" }
        require(boards.isNotEmpty()) { "catalog returned no boards" }

        val area = checkNotNull(getRuntimeArea(areaKey)) { "area does not exist: $areaKey" }
        // The previous generation plus one, e.g. 4 becomes 5. It is stored on new sections now and
        // on the area at the end.
        val generation = area.catalogGeneration + 1
        // The first category per categoryId wins. Sections get their list index as sortOrder, so
        // input orders 10, 20, 30 become 0, 1, 2.
        val safeCategories = categories
            .distinctBy { it.categoryId }
            .sortedWith(compareBy(V2RuntimeCategoryInput::sortOrder, V2RuntimeCategoryInput::categoryId))

        // Every route goes unavailable first. Only boards in this catalog set it back to true, so
        // routes that were not seen stay unavailable.
        markBoardRoutesUnavailable(areaKey)
        deleteSectionsForArea(areaKey)
        val sectionKeys = buildMap {
            safeCategories.forEachIndexed { index, category ->
                val sectionKey = insertSection(
                    V2BoardSectionEntity(
                        areaKey = areaKey,
                        sourceCategoryId = category.sourceCategoryId,
                        name = category.name,
                        sourceUrl = category.sourceUrl,
                        sortOrder = index,
                        catalogGeneration = generation,
                        lastSeenAt = fetchedAt,
                    )
                )
                // Keyed by categoryId, which boards reference, not by sourceCategoryId.
                put(category.categoryId, sectionKey)
            }
        }

        boards.sortedWith(compareBy(V2RuntimeBoardInput::sortOrder, V2RuntimeBoardInput::boardId))
            .forEach { board ->
                // Boards whose category has no section are skipped.
                val sectionKey = sectionKeys[board.categoryId] ?: return@forEach
                val existingBoard = findBoardEntity(board.boardId)
                val boardKey = if (existingBoard == null) {
                    upsertBoardIdentity(
                        V2BoardEntity(
                            siteId = "bakusai",
                            serviceBoardId = board.boardId,
                            canonicalName = board.name,
                            lastFetchedAt = fetchedAt,
                        )
                    )
                } else {
                    // lastFetchedAt keeps the newer value, so an older fetchedAt never moves it
                    // back.
                    upsertBoardIdentity(
                        existingBoard.copy(
                            lastFetchedAt = newest(existingBoard.lastFetchedAt, fetchedAt),
                        )
                    )
                    existingBoard.boardKey
                }
                val sourceCategoryId = board.sourceCategoryId
                // Reusing the existing boardRouteKey makes the upsert update that row. Without an
                // existing route the key is 0L.
                val existingRoute = findBoardRoute(boardKey, areaKey, sourceCategoryId)
                upsertBoardRoute(
                    V2BoardRouteEntity(
                        boardRouteKey = existingRoute?.boardRouteKey ?: 0L,
                        boardKey = boardKey,
                        areaKey = areaKey,
                        sourceCategoryId = sourceCategoryId,
                        sourceUrl = board.sourceUrl,
                        isAvailable = true,
                        createdAt = fetchedAt,
                        lastSeenAt = fetchedAt,
                    )
                )
                // The route is read again to get its key, because the upsert's return value is not
                // used.
                val route = checkNotNull(findBoardRoute(boardKey, areaKey, sourceCategoryId)) {
                    "board route was not persisted: ${board.boardId}"
                }
                upsertPlacement(
                    V2BoardPlacementEntity(
                        sectionKey = sectionKey,
                        boardRouteKey = route.boardRouteKey,
                        areaKey = areaKey,
                        displayName = board.name,
                        sortOrder = board.sortOrder,
                    )
                )
            }

        // This runs last, inside the same transaction, so any earlier throw leaves the generation
        // unchanged.
        updateAreaCatalog(
            areaKey = areaKey,
            catalogGeneration = generation,
            lastCatalogFetchedAt = fetchedAt,
        )
    }

}
