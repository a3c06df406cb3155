package jp.zalvavo.core.database.v2

import androidx.room.Dao
import androidx.room.Transaction

@Dao
abstract class V2RuntimeCatalogDao {
    // Records a runtime catalog reference across the area, section, board, route, placement and favorite tables.
    @Transaction
    open suspend fun upsertRuntimeCatalogReference(
        area: V2RuntimeAreaInput,
        category: V2RuntimeCategoryInput,
        board: V2RuntimeBoardInput,
        isFavorite: Boolean,
        favoriteRefreshedAt: Long?,
    ) {
        val existingArea = findAreaByRoute(area.source, area.sourceAcode, area.sourceCtrid)
        // An existing area keeps its sortOrder and catalogGeneration, and a new one starts at
        // generation 1. lastSeenAt never moves backwards, so an older fetch cannot rewind it.
        upsertArea(
            V2AreaEntity(
                areaKey = existingArea?.areaKey ?: 0L,
                source = area.source,
                sourceAcode = area.sourceAcode,
                sourceCtrid = area.sourceCtrid,
                kind = area.kind,
                name = area.name,
                sourceUrl = area.sourceUrl,
                sortOrder = existingArea?.sortOrder ?: area.sortOrder,
                catalogGeneration = existingArea?.catalogGeneration ?: 1L,
                isPublished = true,
                lastSeenAt = maxOf(existingArea?.lastSeenAt ?: 0L, area.fetchedAt),
                lastFetchedAt = existingArea?.lastFetchedAt,
            ),
        )
        // Re-read after the upsert because a new row is written with key 0 and only the stored row
        // carries the generated areaKey that everything below links to.
        val persistedArea = checkNotNull(findAreaByRoute(area.source, area.sourceAcode, area.sourceCtrid)) {
            "area reference was not persisted"
        }
        val sourceCategoryId = category.sourceCategoryId
        // The route is keyed by the board's category id, not the section's, so the two may differ
        // for the same board.
        val sourceBoardCategoryId = board.sourceCategoryId
        // A blank category name falls back to the category id so the section lookup always has a
        // name.
        val sectionName = category.name.ifBlank { category.categoryId }
        val existingSection = findCurrentSection(
            areaKey = persistedArea.areaKey,
            sourceCategoryId = sourceCategoryId,
            sectionName = sectionName,
            generation = persistedArea.catalogGeneration,
        )
        val section = if (existingSection == null) {
            val sortOrder = nextSectionSortOrder(persistedArea.areaKey, persistedArea.catalogGeneration)
            val sectionKey = insertSection(
                V2BoardSectionEntity(
                    areaKey = persistedArea.areaKey,
                    sourceCategoryId = sourceCategoryId,
                    name = sectionName,
                    sourceUrl = category.sourceUrl,
                    sortOrder = sortOrder,
                    catalogGeneration = persistedArea.catalogGeneration,
                    lastSeenAt = area.fetchedAt,
                ),
            )
            checkNotNull(findSectionByKey(sectionKey)) { "section reference was not persisted" }
        } else {
            existingSection
        }
        val existingBoard = findBoardEntity(board.boardId)
        // canonicalName keeps the first stored name; later names reach only the placement
        // snapshot.
        upsertBoardIdentity(
            V2BoardEntity(
                boardKey = existingBoard?.boardKey ?: 0L,
                source = "bakusai",
                boardId = board.boardId,
                canonicalName = existingBoard?.canonicalName ?: board.name,
                lastFetchedAt = newest(existingBoard?.lastFetchedAt, area.fetchedAt),
                lastFavoriteRefreshedAt = newest(existingBoard?.lastFavoriteRefreshedAt, favoriteRefreshedAt),
            ),
        )
        val persistedBoard = checkNotNull(findBoardEntity(board.boardId)) { "board reference was not persisted" }
        val existingRoute = findBoardRoute(
            boardKey = persistedBoard.boardKey,
            areaKey = persistedArea.areaKey,
            sourceCategoryId = sourceBoardCategoryId,
        )
        upsertBoardRoute(
            V2BoardRouteEntity(
                boardRouteKey = existingRoute?.boardRouteKey ?: 0L,
                boardKey = persistedBoard.boardKey,
                areaKey = persistedArea.areaKey,
                sourceCategoryId = sourceBoardCategoryId,
                sourceUrl = board.sourceUrl,
                isPublished = true,
                lastSeenAt = area.fetchedAt,
                lastFetchedAt = newest(existingRoute?.lastFetchedAt, area.fetchedAt),
            ),
        )
        val route = checkNotNull(
            findBoardRoute(
            boardKey = persistedBoard.boardKey,
            areaKey = persistedArea.areaKey,
            sourceCategoryId = sourceBoardCategoryId,
            )
        ) { "board route reference was not persisted" }
        upsertPlacement(
            V2BoardPlacementEntity(
                sectionKey = section.sectionKey,
                boardRouteKey = route.boardRouteKey,
                areaKey = persistedArea.areaKey,
                nameSnapshot = board.name,
                sortOrder = board.sortOrder,
            ),
        )
        // A false isFavorite leaves any existing favorite row untouched; nothing here removes one.
        if (isFavorite) {
            upsertFavoriteBoard(
                V2FavoriteBoardEntity(
                    boardKey = persistedBoard.boardKey,
                    boardRouteKey = route.boardRouteKey,
                    activatedAt = area.fetchedAt,
                ),
            )
        }
    }
}
