/*
 * Reads and writes the board catalog through Room. Tables without the v2_ prefix, such as areas
 * and app_boards, are read, and a keyed model is written in which an area owns sections, a board
 * identity gets one route per area and source category, and a placement puts a route into a
 * section. Favorites point at a board and its preferred route. Most writes look a row up first,
 * upsert it with its stored key (or 0 when it is new), then read it back to get the generated key
 * for the next table. The replace functions raise the area's catalog generation and stamp the
 * rebuilt sections with it, which countRuntimeCategories and findCurrentSection compare against.
 */
package jp.zalvavo.core.database.v2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import jp.zalvavo.core.database.AreaEntity
import jp.zalvavo.core.database.AreaOptionRow
import jp.zalvavo.core.database.BoardCategoryEntity
import jp.zalvavo.core.database.BoardEntity
import jp.zalvavo.core.database.BoardPlacementEntity
import jp.zalvavo.core.database.BoardTreeRow
import jp.zalvavo.core.database.FavoriteBoardBackupRow
import jp.zalvavo.core.database.FavoriteBoardRow
import kotlinx.coroutines.flow.Flow

/**
 * Takes the part before the first "::", or the whole string when there is no "::" or that part is
 * blank: "12::News" gives "12", "12" stays "12", and "::x" stays "::x".
 */
internal fun String.toSourceCategoryId(): String = substringBefore("::").ifBlank { this }

/**
 * Takes the trimmed text after the first "::", or null when there is no "::" or only blanks follow
 * it: "12:: News " gives "News", while "12" and "12::" give null.
 */
internal fun String.toSectionName(): String? =
    substringAfter("::", "")
        .trim()
        .ifBlank { null }

/**
 * Returns the larger of the non-null arguments: newest(null, 5) is 5 and newest(3, 9) is 9. It is
 * null only when both arguments are null.
 */
internal fun newest(first: Long?, second: Long?): Long? =
    listOfNotNull(first, second).maxOrNull()

// Catalog DAO for areas, categories, boards and favorites. The multi-step writes delegate
// to implementation functions declared in the other parts of this class.
@Dao
abstract class V2RuntimeCatalogDao {
    /**
     * ROLLBACK, unlike an ABORT insert, rolls back the whole enclosing
     * transaction on a constraint conflict, not just this statement.
     */
    @Insert(onConflict = OnConflictStrategy.ROLLBACK)
    protected abstract suspend fun insertSection(section: V2BoardSectionEntity): Long
    // COALESCE makes an area with no boards yield 0 rather than a null timestamp.
    @Query(
        """
        SELECT COALESCE(MAX(discoveredAt), 0)
        FROM app_boards
        WHERE areaId = :areaId
        """,
    )
    suspend abstract fun getBoardLastFetchedAt(areaId: String): Long?
    @Query("SELECT COUNT(*) FROM areas")
    suspend abstract fun totalAreaCount(): Int
    // Unlike totalAreaCount, counts only areas whose is_available flag is 1.
    @Query("SELECT COUNT(*) FROM areas WHERE is_available = 1")
    suspend abstract fun areaCount(): Int
    @Query("SELECT COUNT(*) FROM board_categories WHERE areaId = :areaId")
    suspend abstract fun countCategoriesForArea(areaId: String): Int
    @Query("SELECT COUNT(*) FROM app_boards WHERE areaId = :areaId")
    suspend abstract fun countBoardsForArea(areaId: String): Int
    @Query("SELECT COUNT(*) FROM board_placements WHERE areaId = :areaId")
    suspend abstract fun countBoardPlacementsForArea(areaId: String): Int
    @Query("DELETE FROM board_placements WHERE areaId = :areaId")
    suspend abstract fun deleteBoardPlacementsForArea(areaId: String)
    // The join against the area's catalogGeneration counts only sections of the current
    // generation, so sections stamped with any other generation are not counted.
    @Query(
        """
        SELECT COUNT(*) FROM v2_area_sections s
        INNER JOIN v2_areas a ON a.areaKey = s.areaKey
        WHERE s.areaKey = :areaKey AND s.discoveryGeneration = a.catalogGeneration
        """,
    )
    suspend abstract fun countRuntimeCategories(areaKey: Long): Int
    // Counts every placement row, without DISTINCT and without checking route availability, unlike
    // countRuntimeBoardRoutes.
    @Query("SELECT COUNT(*) FROM v2_board_placements WHERE areaKey = :areaKey AND placementRole = 'BOARD'")
    suspend abstract fun countRuntimeBoardPlacements(areaKey: Long): Int
    // DISTINCT makes a route placed in several sections count once, and only routes with
    // isAvailable = 1 are counted.
    @Query(
        """
        SELECT COUNT(DISTINCT br.boardRouteKey) FROM v2_board_routes br
        INNER JOIN v2_board_placements p ON p.boardRouteKey = br.boardRouteKey
        WHERE p.areaKey = :areaKey AND p.placementRole = 'BOARD' AND br.isAvailable = 1
        """,
    )
    suspend abstract fun countRuntimeBoardRoutes(areaKey: Long): Int
    // Picks one route for the board: available routes come first, then the lowest
    // sourceDisplayOrder. For example, an unavailable route with order 0 loses to an available one
    // with order 5. Returns null when the board has no route.
    @Query(
        """
        SELECT br.boardRouteKey FROM v2_board_routes br
        INNER JOIN v2_board_identities b ON b.boardKey = br.boardKey
        WHERE b.boardId = :boardId
        ORDER BY br.isAvailable DESC, br.sourceDisplayOrder
        LIMIT 1
        """,
    )
    suspend abstract fun getPreferredRuntimeBoardRouteKey(boardId: String): Long?
    @Query("UPDATE v2_areas SET catalogGeneration = :generation, lastFetchedAt = :fetchedAt WHERE areaKey = :areaKey")
    protected abstract suspend fun updateAreaCatalog(areaKey: Long, generation: Long, fetchedAt: Long)
    // Unlike updateAreaCatalog, this leaves lastFetchedAt as it is.
    @Query("UPDATE v2_areas SET catalogGeneration = :generation WHERE areaKey = :areaKey")
    protected abstract suspend fun updateAreaCatalogGeneration(areaKey: Long, generation: Long)
    // Uses = on sectionName and matches only the given generation. findSection below instead uses
    // IS, so a null sectionName matches rows whose name is NULL, and it ignores the generation.
    @Query("SELECT * FROM v2_area_sections WHERE areaKey = :areaKey AND sourceCategoryId = :sourceCategoryId AND discoveryGeneration = :generation AND sectionName = :sectionName LIMIT 1")
    protected abstract suspend fun findCurrentSection(areaKey: Long, sourceCategoryId: String, sectionName: String, generation: Long): V2BoardSectionEntity?
    @Query("SELECT * FROM v2_area_sections WHERE areaKey = :areaKey AND sourceCategoryId = :sourceCategoryId AND sectionName IS :sectionName LIMIT 1")
    protected abstract suspend fun findSection(areaKey: Long, sourceCategoryId: String, sectionName: String?): V2BoardSectionEntity?
    @Query("SELECT * FROM v2_area_sections WHERE sectionKey = :sectionKey")
    protected abstract suspend fun findSectionByKey(sectionKey: Long): V2BoardSectionEntity?
    @Query("DELETE FROM v2_area_sections WHERE areaKey = :areaKey")
    protected abstract suspend fun deleteSectionsForArea(areaKey: Long)
    // Gives the next free sort position among the sections of one generation: 0 when there are
    // none, otherwise the highest sortOrder plus one, so orders 0, 1 and 4 give 5.
    @Query("SELECT COALESCE(MAX(sortOrder), -1) + 1 FROM v2_area_sections WHERE areaKey = :areaKey AND discoveryGeneration = :generation")
    protected abstract suspend fun nextSectionSortOrder(areaKey: Long, generation: Long): Int
    // Covers every route of the area; replaceRuntimeAreaCatalog sets the routes of the boards it
    // sees back to available.
    @Query("UPDATE v2_board_routes SET isAvailable = 0 WHERE areaKey = :areaKey")
    protected abstract suspend fun markBoardRoutesUnavailable(areaKey: Long)
    @Query("SELECT * FROM v2_areas WHERE areaId = :areaId LIMIT 1")
    protected abstract suspend fun findArea(areaId: String): V2AreaEntity?
    @Query("SELECT * FROM v2_areas WHERE sourceKind = :source AND sourceAcode = :sourceAcode AND sourceCtrid = :sourceCtrid LIMIT 1")
    protected abstract suspend fun findAreaByRoute(source: String, sourceAcode: String, sourceCtrid: String): V2AreaEntity?
    @Upsert
    protected abstract suspend fun upsertArea(area: V2AreaEntity)
    @Query("SELECT * FROM v2_board_identities WHERE boardId = :boardId LIMIT 1")
    protected abstract suspend fun findBoardEntity(boardId: String): V2BoardEntity?
    @Upsert
    protected abstract suspend fun upsertBoardIdentity(board: V2BoardEntity): Long
    // A route is identified by the triple of board, area and source category id; the write paths
    // look it up by this triple before and after each route upsert.
    @Query("SELECT * FROM v2_board_routes WHERE boardKey = :boardKey AND areaKey = :areaKey AND sourceCategoryId = :sourceCategoryId LIMIT 1")
    protected abstract suspend fun findBoardRoute(boardKey: Long, areaKey: Long, sourceCategoryId: String): V2BoardRouteEntity?
    @Upsert
    protected abstract suspend fun upsertBoardRoute(route: V2BoardRouteEntity)
    @Upsert
    protected abstract suspend fun upsertPlacement(placement: V2BoardPlacementEntity)
    @Upsert
    protected abstract suspend fun upsertSection(section: V2BoardSectionEntity)
    @Upsert
    protected abstract suspend fun upsertFavoriteBoard(favorite: V2FavoriteBoardEntity)
    // The subquery removes the favorite rows of every identity with this boardId; nothing happens
    // when there is none.
    @Query("DELETE FROM v2_favorite_boards WHERE boardKey IN (SELECT boardKey FROM v2_board_identities WHERE boardId = :boardId)")
    protected abstract suspend fun deleteFavoriteBoard(boardId: String)
    @Query("DELETE FROM v2_favorite_boards WHERE boardKey = :boardKey")
    protected abstract suspend fun deleteFavoriteBoardByKey(boardKey: Long)
    @Query("SELECT * FROM v2_board_identities WHERE boardId = :boardId LIMIT 1")
    protected abstract suspend fun findBoardContext(boardId: String): V2CatalogBoardContext?
    @Query("UPDATE v2_areas SET isAvailable = 0 WHERE kind = :kind")
    protected abstract suspend fun markAreasUnavailable(kind: String)
    @Query("SELECT * FROM app_boards WHERE boardId = :boardId LIMIT 1")
    suspend abstract fun getBoard(boardId: String): BoardEntity?
    @Query("SELECT * FROM app_boards WHERE isFavorite = 1")
    suspend abstract fun getFavoriteBoardBackups(): List<FavoriteBoardBackupRow>
    // Returns boards referenced by at least one favorite_threads row; IN returns each board once,
    // however many threads point to it.
    @Query("SELECT * FROM app_boards WHERE boardId IN (SELECT boardId FROM favorite_threads)")
    suspend abstract fun getBoardsForFavoriteThreadBackups(): List<FavoriteBoardBackupRow>
    @Query("UPDATE app_boards SET lastFavoriteRefreshedAt = :lastFavoriteRefreshedAt WHERE boardId = :boardId")
    suspend abstract fun updateBoardFavoriteRefreshedAt(boardId: String, lastFavoriteRefreshedAt: Long)
    @Query("SELECT * FROM v2_areas WHERE areaKey = :areaKey LIMIT 1")
    suspend abstract fun getRuntimeArea(areaKey: Long): V2AreaEntity?
    @Query("SELECT COALESCE(MAX(lastFetchedAt), 0) FROM v2_areas WHERE areaKey = :areaKey")
    suspend abstract fun getRuntimeBoardLastFetchedAt(areaKey: Long): Long?
    @Query("SELECT * FROM v2_board_routes WHERE boardRouteKey = :boardRouteKey LIMIT 1")
    suspend abstract fun getRuntimeBoardRoute(boardRouteKey: Long): V2RuntimeBoardRouteRow?
    @Query(
        """
        SELECT br.* FROM v2_board_routes br
        INNER JOIN v2_areas a ON a.areaKey = br.areaKey
        INNER JOIN v2_board_identities b ON b.boardKey = br.boardKey
        WHERE a.sourceKind = :source AND a.sourceAcode = :sourceAcode AND a.sourceCtrid = :sourceCtrid
            AND br.sourceCategoryId = :sourceCategoryId AND b.boardId = :boardId
        LIMIT 1
        """,
    )
    // Resolves a route from source identifiers instead of keys: the area by its source triple,
    // then the source category and boardId. LIMIT 1 keeps one row if several match.
    suspend abstract fun getRuntimeBoardRouteBySource(
        source: String,
        sourceAcode: String,
        sourceCtrid: String,
        sourceCategoryId: String,
        boardId: String,
    ): V2RuntimeBoardRouteRow?
    @Query("SELECT * FROM areas ORDER BY sortOrder")
    abstract fun observeAreas(): Flow<List<AreaOptionRow>>
    // Sorted by area, then category, then sortOrder, so the boards of each category come out next
    // to each other.
    @Query("SELECT * FROM app_boards ORDER BY areaId, categoryId, sortOrder")
    abstract fun observeBoardTree(): Flow<List<BoardTreeRow>>
    @Query("SELECT * FROM app_boards WHERE isFavorite = 1 ORDER BY boardName")
    abstract fun observeFavoriteBoards(): Flow<List<FavoriteBoardRow>>
    @Query("SELECT * FROM v2_areas WHERE isAvailable = 1 ORDER BY sortOrder")
    abstract fun observeRuntimeAreas(): Flow<List<V2RuntimeAreaRow>>
    // Placements whose route has isAvailable = 0 are left out, so boards dropped by the last
    // catalog replace disappear from the tree.
    @Query(
        """
        SELECT br.*, p.* FROM v2_board_placements p
        INNER JOIN v2_board_routes br ON br.boardRouteKey = p.boardRouteKey
        WHERE br.isAvailable = 1
        """,
    )
    abstract fun observeRuntimeBoardTree(): Flow<List<V2RuntimeBoardTreeRow>>
    // Only favorite rows with isFavorite = 1 appear, each joined to the route whose key the
    // favorite row holds.
    @Query(
        """
        SELECT br.* FROM v2_favorite_boards fb
        INNER JOIN v2_board_routes br ON br.boardRouteKey = fb.boardRouteKey
        WHERE fb.isFavorite = 1
        """,
    )
    abstract fun observeRuntimeFavoriteBoards(): Flow<List<V2RuntimeFavoriteBoardRow>>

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
        // The area must already be stored; when it is not, error() throws IllegalStateException
        // before anything is written.
        val area = findAreaByRoute(route.source, route.acode, route.ctrid)
            ?: error("検索対象のエリアが見つかりません。ホームで板一覧を更新してください。")
        // requireNotNull throws IllegalArgumentException when the route lacks a board id or a
        // category id.
        val boardId = requireNotNull(route.boardId)
        val categoryId = requireNotNull(route.categoryId)
        // The identity is created only when absent; an existing board keeps its stored name even
        // if boardName differs.
        if (findBoardEntity(boardId) == null) {
            upsertBoardIdentity(
                V2BoardEntity(
                    source = route.source,
                    sourceBoardId = boardId,
                    canonicalName = boardName
                )
            )
        }
        // Read back to get the generated boardKey.
        val board = checkNotNull(findBoardEntity(boardId)) { "検索先の板を保存できませんでした。" }

        val existing = findBoardRoute(
            boardKey = board.boardKey,
            areaKey = area.areaKey,
            sourceCategoryId = categoryId
        )
        // An existing route is returned unchanged: its URL, availability and timestamps are not
        // refreshed.
        if (existing != null) return existing.boardRouteKey

        // Key 0L marks a new row; the URL comes from route.boardUrl(), availability is true, and
        // timestamp fills the last constructor argument.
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
        // Reading by the same triple yields the generated route key; a null result throws
        // IllegalStateException, and the transaction rolls back the rows written above.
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
        // Checked before markAreasUnavailable, so an empty discovery throws without leaving every
        // area of the kind unavailable.
        require(inputs.isNotEmpty()) { "area discovery returned no areas for $kind" }
        // Every input must carry the given kind; otherwise areas of another kind would be upserted
        // while only this kind was marked unavailable.
        require(inputs.all { it.kind == kind }) { "area discovery kinds must match" }
        // Areas of this kind that are missing from inputs stay unavailable; the ones found below
        // are set available again.
        markAreasUnavailable(kind)
        // distinctBy keeps the first input for each source triple, and the list is then sorted by
        // the input sortOrder.
        val unique = inputs
            .distinctBy { Triple(it.source, it.sourceAcode, it.sourceCtrid) }
            .sortedBy { it.sortOrder }
        // The stored sortOrder is the position after sorting, which closes gaps: inputs with
        // sortOrder 10, 30 and 20 are stored as 0, 2 and 1.
        unique.forEachIndexed { sortOrder, input ->
            val existing = findAreaByRoute(input.source, input.sourceAcode, input.sourceCtrid)
            // Reusing the stored areaKey makes the upsert update that row, while 0 is passed for
            // new areas. A new area starts at catalog generation 1 with no fetch time.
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
                    isAvailable = true,
                    lastSeenAt = input.fetchedAt,
                    lastFetchedAt = existing?.lastFetchedAt
                )
            )
        }
    }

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
        // Both lists must be non-empty. The checks run before any write, so an empty fetch leaves
        // the stored catalog as it was.
        require(categories.isNotEmpty()) { "catalog returned no categories" }
        require(boards.isNotEmpty()) { "catalog returned no boards" }

        // A missing area throws IllegalStateException.
        val area = checkNotNull(getRuntimeArea(areaKey)) { "area does not exist: $areaKey" }
        // The next generation is computed now but written to the area only at the end, for example
        // 3 becomes 4; the new sections carry it from the start.
        val generation = area.catalogGeneration + 1
        // distinctBy keeps the first category per categoryId. Sorting by sortOrder and then
        // categoryId gives categories with equal sortOrder a fixed order.
        val safeCategories = categories
            .distinctBy { it.categoryId }
            .sortedWith(compareBy(V2RuntimeCategoryInput::sortOrder, V2RuntimeCategoryInput::categoryId))

        // Every route of the area becomes unavailable, and only routes for boards upserted below
        // are set available again, so boards absent from this catalog drop out of the runtime
        // tree.
        markBoardRoutesUnavailable(areaKey)
        deleteSectionsForArea(areaKey)
        // Maps each input categoryId to the key of its new section. Sections get their list index
        // as sortOrder, and insertSection rolls back the whole transaction on a constraint
        // conflict.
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
                        lastFetchedAt = fetchedAt,
                    )
                )
                // The map is keyed by categoryId, while the section row stores sourceCategoryId;
                // boards are matched by their categoryId.
                put(category.categoryId, sectionKey)
            }
        }

        // Boards are sorted by sortOrder and then boardId but not deduplicated, so a repeated
        // board is processed again, and for the same source category its later values overwrite
        // the route.
        boards.sortedWith(compareBy(V2RuntimeBoardInput::sortOrder, V2RuntimeBoardInput::boardId))
            .forEach { board ->
                // Boards whose category has no section are skipped.
                val sectionKey = sectionKeys[board.categoryId] ?: return@forEach
                val existingBoard = findBoardEntity(board.boardId)
                // For a new identity, the key is the upsert return value, which is the rowid of
                // the inserted row.
                val boardKey = if (existingBoard == null) {
                    upsertBoardIdentity(
                        V2BoardEntity(
                            source = "bakusai",
                            sourceBoardId = board.boardId,
                            canonicalName = board.name,
                            lastFetchedAt = fetchedAt,
                        )
                    )
                } else {
                    // An existing identity keeps its name; only lastFetchedAt moves, to the newer
                    // of the stored and current values.
                    upsertBoardIdentity(
                        existingBoard.copy(
                            lastFetchedAt = newest(existingBoard.lastFetchedAt, fetchedAt),
                        )
                    )
                    // The stored key is used here because the upsert of an existing row does not
                    // return it.
                    existingBoard.boardKey
                }
                // The route uses the board's own sourceCategoryId, which need not equal the
                // categoryId used above to find the section.
                val sourceCategoryId = board.sourceCategoryId
                // Reusing the found route key turns the upsert into an update, which keeps route
                // keys stable across catalog refreshes.
                val existingRoute = findBoardRoute(boardKey, areaKey, sourceCategoryId)
                upsertBoardRoute(
                    V2BoardRouteEntity(
                        boardRouteKey = existingRoute?.boardRouteKey ?: 0L,
                        boardKey = boardKey,
                        areaKey = areaKey,
                        sourceCategoryId = sourceCategoryId,
                        sourceUrl = board.sourceUrl,
                        isAvailable = true,
                        lastSeenAt = fetchedAt,
                        lastFetchedAt = fetchedAt,
                    )
                )
                // Read back to get the route key generated for a new route.
                val route = checkNotNull(findBoardRoute(boardKey, areaKey, sourceCategoryId)) {
                    "board route was not persisted: ${board.boardId}"
                }
                // The placement's sortOrder is the board's input sortOrder, not its position in
                // the sorted list.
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

        // Written last, so the area's generation and fetch time change only after all sections,
        // routes and placements are stored. Because the transaction commits as a whole, readers
        // see the new generation and the new sections together.
        updateAreaCatalog(
            areaKey = areaKey,
            generation = generation,
            fetchedAt = fetchedAt,
        )
    }

    // Records a runtime catalog reference across the area, section, board, route, placement and favorite tables.
    @Transaction
    open suspend fun upsertRuntimeCatalogReference(
        area: V2RuntimeAreaInput,
        category: V2RuntimeCategoryInput,
        board: V2RuntimeBoardInput,
        isFavorite: Boolean,
        lastFavoriteRefreshedAt: Long?,
    ) {
        // An existing area keeps its key, sortOrder, generation and lastFetchedAt. lastSeenAt
        // never moves backward: a stored 500 and a fetchedAt of 400 keep 500.
        val existingArea = findAreaByRoute(area.source, area.sourceAcode, area.sourceCtrid)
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
                isAvailable = true,
                lastSeenAt = maxOf(existingArea?.lastSeenAt ?: 0L, area.fetchedAt),
                lastFetchedAt = existingArea?.lastFetchedAt,
            ),
        )
        // Read back for the areaKey and the generation that the section lookup needs.
        val persistedArea = checkNotNull(findAreaByRoute(area.source, area.sourceAcode, area.sourceCtrid)) {
            "area reference was not persisted"
        }
        // The section is keyed by the category's sourceCategoryId and the route below by the
        // board's; the two may differ.
        val sourceCategoryId = category.sourceCategoryId
        val sourceBoardCategoryId = board.sourceCategoryId
        // A blank category name falls back to its categoryId, for both the lookup and the insert.
        val sectionName = category.name.ifBlank { category.categoryId }
        // Only sections of the area's current generation are reused; a section with the same name
        // from another generation is not.
        val existingSection = findCurrentSection(
            areaKey = persistedArea.areaKey,
            sourceCategoryId = sourceCategoryId,
            sectionName = sectionName,
            generation = persistedArea.catalogGeneration,
        )
        val section = if (existingSection == null) {
            // A new section goes after the existing sections of this generation.
            val sortOrder = nextSectionSortOrder(persistedArea.areaKey, persistedArea.catalogGeneration)
            // Because insertSection uses ROLLBACK, a conflicting section aborts the whole
            // reference write.
            val sectionKey = insertSection(
                V2BoardSectionEntity(
                    areaKey = persistedArea.areaKey,
                    sourceCategoryId = sourceCategoryId,
                    name = sectionName,
                    sourceUrl = category.sourceUrl,
                    sortOrder = sortOrder,
                    catalogGeneration = persistedArea.catalogGeneration,
                    lastFetchedAt = area.fetchedAt,
                ),
            )
            checkNotNull(findSectionByKey(sectionKey)) { "section reference was not persisted" }
        } else {
            existingSection
        }
        val existingBoard = findBoardEntity(board.boardId)
        // The stored name wins over board.name, and both timestamps keep the newer value: a stored
        // lastFetchedAt of null and a fetchedAt of 700 give 700.
        upsertBoardIdentity(
            V2BoardEntity(
                boardKey = existingBoard?.boardKey ?: 0L,
                source = "bakusai",
                sourceBoardId = board.boardId,
                canonicalName = existingBoard?.canonicalName ?: board.name,
                lastFetchedAt = newest(existingBoard?.lastFetchedAt, area.fetchedAt),
                lastFavoriteRefreshedAt = newest(existingBoard?.lastFavoriteRefreshedAt, lastFavoriteRefreshedAt),
            ),
        )
        // Read back for the generated boardKey.
        val persistedBoard = checkNotNull(findBoardEntity(board.boardId)) { "board reference was not persisted" }
        val existingRoute = findBoardRoute(
            boardKey = persistedBoard.boardKey,
            areaKey = persistedArea.areaKey,
            sourceCategoryId = sourceBoardCategoryId,
        )
        // lastSeenAt is overwritten with fetchedAt, while lastFetchedAt keeps the newer of the
        // stored and current values.
        upsertBoardRoute(
            V2BoardRouteEntity(
                boardRouteKey = existingRoute?.boardRouteKey ?: 0L,
                boardKey = persistedBoard.boardKey,
                areaKey = persistedArea.areaKey,
                sourceCategoryId = sourceBoardCategoryId,
                sourceUrl = board.sourceUrl,
                isAvailable = true,
                lastSeenAt = area.fetchedAt,
                lastFetchedAt = newest(existingRoute?.lastFetchedAt, area.fetchedAt),
            ),
        )
        // Read back for the route key that the placement and the favorite need.
        val route = checkNotNull(
            findBoardRoute(
            boardKey = persistedBoard.boardKey,
            areaKey = persistedArea.areaKey,
            sourceCategoryId = sourceBoardCategoryId,
            )
        ) { "board route reference was not persisted" }
        // The placement links the resolved section and route, using the board's display name and
        // sortOrder.
        upsertPlacement(
            V2BoardPlacementEntity(
                sectionKey = section.sectionKey,
                boardRouteKey = route.boardRouteKey,
                areaKey = persistedArea.areaKey,
                displayName = board.name,
                sortOrder = board.sortOrder,
            ),
        )
        // This only adds favorites: a false isFavorite leaves any stored favorite row in place.
        // The favorite records this route as preferred and fetchedAt as the time it was added.
        if (isFavorite) {
            upsertFavoriteBoard(
                V2FavoriteBoardEntity(
                    boardKey = persistedBoard.boardKey,
                    preferredBoardRouteKey = route.boardRouteKey,
                    addedAt = area.fetchedAt,
                ),
            )
        }
    }

    // Maps flat AreaEntity rows onto runtime areas: areaId becomes sourceAcode, with sourceCtrid
    // "0" and kind "domestic". Existing areas, found by areaId, keep their key and generation, and
    // lastSeenAt falls back to the current clock when no fetch time is known.
    @Transaction
    open suspend fun upsertAreas(areas: List<AreaEntity>) {
        areas.forEach { area ->
            val existing = findArea(area.areaId)
            upsertArea(
                V2AreaEntity(
                    areaKey = existing?.areaKey ?: 0L,
                    source = "bakusai",
                    sourceAcode = area.areaId,
                    sourceCtrid = "0",
                    kind = "domestic",
                    name = area.name,
                    sourceUrl = area.sourceUrl,
                    sortOrder = area.sortOrder,
                    catalogGeneration = existing?.catalogGeneration ?: 1L,
                    isAvailable = true,
                    lastSeenAt = area.lastFetchedAt ?: System.currentTimeMillis(),
                    lastFetchedAt = area.lastFetchedAt,
                ),
            )
        }
    }

    // Categories of unknown areas are skipped. A categoryId such as "12::Sub" is split into source
    // category "12" and section name "Sub", and "12" alone gives a null name, which findSection
    // matches through IS. A found section keeps its key, so it is updated rather than duplicated,
    // and it is stamped with the area's current generation.
    @Transaction
    open suspend fun upsertCategories(categories: List<BoardCategoryEntity>) {
        categories.forEach { category ->
            val area = findArea(category.areaId) ?: return@forEach
            val sourceCategoryId = category.categoryId.toSourceCategoryId()
            val sectionName = category.categoryId.toSectionName()
            val existing = findSection(area.areaKey, sourceCategoryId, sectionName)
            upsertSection(
                V2BoardSectionEntity(
                    sectionKey = existing?.sectionKey ?: 0L,
                    areaKey = area.areaKey,
                    sourceCategoryId = sourceCategoryId,
                    name = category.name,
                    sourceUrl = category.sourceUrl,
                    sortOrder = category.sortOrder,
                    catalogGeneration = area.catalogGeneration,
                    lastFetchedAt = category.lastFetchedAt,
                ),
            )
        }
    }

    // Rebuilds all sections of the area under the next catalog generation.
    @Transaction
    open suspend fun replaceCategoriesForArea(
        areaId: String,
        categories: List<BoardCategoryEntity>,
    ) {
        // An unknown areaId returns silently, without an exception.
        val area = findArea(areaId) ?: return
        val nextCatalogGeneration = area.catalogGeneration + 1L
        // Keeps only this area's categories, taking the first one per categoryId, ordered by
        // sortOrder and then categoryId. An empty result still deletes every section and raises
        // the generation.
        val normalizedCategories = categories
            .asSequence()
            .filter { it.areaId == areaId }
            .distinctBy { it.categoryId }
            .sortedWith(compareBy<BoardCategoryEntity> { it.sortOrder }.thenBy { it.categoryId })
            .toList()

        deleteSectionsForArea(area.areaKey)
        // The sortOrder is the list index, and the section keeps only the part before "::" as its
        // sourceCategoryId.
        normalizedCategories.forEachIndexed { index, category ->
            insertSection(
                V2BoardSectionEntity(
                    areaKey = area.areaKey,
                    sourceCategoryId = category.categoryId.toSourceCategoryId(),
                    name = category.name,
                    sourceUrl = category.sourceUrl,
                    sortOrder = index,
                    catalogGeneration = nextCatalogGeneration,
                    lastFetchedAt = category.lastFetchedAt,
                ),
            )
        }
        // Raising the generation after the inserts makes the new sections the current ones for
        // countRuntimeCategories and findCurrentSection.
        updateAreaCatalogGeneration(areaKey = area.areaKey, generation = nextCatalogGeneration)
    }

    // For each board: resolve its area, store the board identity and its route,
    // and add a favorite entry when the board is marked as a favorite.
    open suspend fun upsertBoards(boards: List<BoardEntity>) {
        boards.forEach { entity ->
            val area = findArea(entity.areaId) ?: return@forEach
            val sourceCategoryId = entity.categoryId.toSourceCategoryId()
            val existing = findBoardEntity(entity.boardId)
            val board = V2BoardEntity(
                boardKey = existing?.boardKey ?: 0,
                source = "bakusai",
                sourceBoardId = entity.boardId,
                canonicalName = entity.name,
                lastFetchedAt = newest(existing?.lastFetchedAt, entity.lastFetchedAt),
                lastFavoriteRefreshedAt = newest(
                    existing?.lastFavoriteRefreshedAt,
                    entity.lastFavoriteRefreshedAt,
                ),
            )
            // Room's @Upsert returns the rowid when it inserts and -1 when it updates, so a
            // non-positive result falls back to reading the key; a board still not found is
            // skipped.
            val boardKey = upsertBoardIdentity(board).takeIf { it > 0 } ?: findBoardEntity(entity.boardId)?.boardKey ?: return@forEach
            val existingRoute = findBoardRoute(boardKey, area.areaKey, sourceCategoryId)
            // The route is matched by board, area and source category; lastSeenAt falls back to
            // the current clock when the board has no fetch time.
            upsertBoardRoute(
                V2BoardRouteEntity(
                    boardRouteKey = existingRoute?.boardRouteKey ?: 0,
                    boardKey = boardKey,
                    areaKey = area.areaKey,
                    sourceCategoryId = sourceCategoryId,
                    sourceUrl = entity.sourceUrl,
                    isAvailable = true,
                    lastSeenAt = entity.lastFetchedAt ?: System.currentTimeMillis(),
                    lastFetchedAt = entity.lastFetchedAt,
                ),
            )
            // This only adds favorites: a board with isFavorite false keeps any stored favorite.
            // The route is read back for its key.
            if (entity.isFavorite) {
                val route = findBoardRoute(boardKey, area.areaKey, sourceCategoryId) ?: return@forEach
                upsertFavoriteBoard(V2FavoriteBoardEntity(boardKey, route.boardRouteKey, System.currentTimeMillis()))
            }
        }
    }

    // Unfavoriting deletes by boardId. Favoriting needs a board context from findBoardContext,
    // does nothing when none is found, and records the current clock as the time added.
    open suspend fun setBoardFavorite(boardId: String, isFavorite: Boolean) {
        if (!isFavorite) {
            deleteFavoriteBoard(boardId)
            return
        }
        val context = findBoardContext(boardId) ?: return
        upsertFavoriteBoard(V2FavoriteBoardEntity(context.boardKey, context.boardRouteKey, System.currentTimeMillis()))
    }

    // An unknown route key does nothing. Unfavoriting deletes by boardKey, so it clears the
    // board's favorite whichever route was stored as preferred.
    open suspend fun setRuntimeBoardFavorite(boardRouteKey: Long, isFavorite: Boolean) {
        val route = getRuntimeBoardRoute(boardRouteKey) ?: return
        if (isFavorite) {
            upsertFavoriteBoard(V2FavoriteBoardEntity(route.boardKey, boardRouteKey, System.currentTimeMillis()))
        } else {
            deleteFavoriteBoardByKey(route.boardKey)
        }
    }

    // Each placement needs its area, its section (the source category plus the section name taken
    // from categoryId), its board identity and its route; a placement missing any of these is
    // skipped. The display name is the board's canonicalName rather than a value from the
    // placement.
    open suspend fun upsertBoardPlacements(placements: List<BoardPlacementEntity>) {
        placements.forEach { placement ->
            val area = findArea(placement.areaId) ?: return@forEach
            val sourceCategoryId = placement.categoryId.toSourceCategoryId()
            val section = findSection(area.areaKey, sourceCategoryId, placement.categoryId.toSectionName()) ?: return@forEach
            val board = findBoardEntity(placement.boardId) ?: return@forEach
            val route = findBoardRoute(board.boardKey, area.areaKey, sourceCategoryId) ?: return@forEach
            upsertPlacement(
                V2BoardPlacementEntity(section.sectionKey, route.boardRouteKey, area.areaKey, board.canonicalName, placement.sortOrder),
            )
        }
    }
}
