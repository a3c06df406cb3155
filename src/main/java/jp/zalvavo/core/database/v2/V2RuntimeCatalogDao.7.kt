package jp.zalvavo.core.database.v2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import jp.zalvavo.core.database.AreaEntity
import jp.zalvavo.core.database.AreaOptionRow
import jp.zalvavo.core.database.BoardCategoryEntity
import jp.zalvavo.core.database.BoardEntity
import jp.zalvavo.core.database.BoardPlacementEntity
import jp.zalvavo.core.database.BoardTreeRow
import jp.zalvavo.core.database.FavoriteBoardBackupRow
import jp.zalvavo.core.database.FavoriteBoardRow
import kotlinx.coroutines.flow.Flow

// Catalog DAO for areas, categories, boards and favorites. The multi-step writes delegate
// to implementation functions declared in the other parts of this class.
@Dao
abstract class V2RuntimeCatalogDao {
    /**
     * ROLLBACK, unlike the ABORT used by the other inserts, rolls back the whole enclosing
     * transaction on a constraint conflict, not just this statement.
     */
    @Insert(onConflict = OnConflictStrategy.ROLLBACK)
    protected abstract suspend fun insertSection(section: V2BoardSectionEntity): Long
    /**
     * Returns 0 instead of null when the area has no boards or none has a discoveredAt.
     */
    @Query(
        """
        SELECT COALESCE(MAX(discoveredAt), 0)
        FROM app_boards
        WHERE areaId = :areaId
        """,
    )
    suspend abstract fun getBoardLastFetchedAt(areaId: String): Long
    @Query("SELECT COUNT(*) FROM areas")
    suspend abstract fun totalAreaCount(): Int
    @Query("SELECT COUNT(*) FROM board_categories WHERE areaId = :areaId")
    suspend abstract fun countCategoriesForArea(areaId: String): Int
    @Query("SELECT COUNT(*) FROM app_boards WHERE areaId = :areaId")
    suspend abstract fun countBoardsForArea(areaId: String): Int
    @Query("DELETE FROM board_placements WHERE areaId = :areaId")
    suspend abstract fun deleteBoardPlacementsForArea(areaId: String)
    /**
     * Counts only sections discovered in the area's current catalogGeneration. Sections still
     * stored from an earlier generation are not counted, and an areaKey with no v2_areas row
     * counts 0.
     */
    @Query(
        """
        SELECT COUNT(*) FROM v2_area_sections s
        INNER JOIN v2_areas a ON a.areaKey = s.areaKey
        WHERE s.areaKey = :areaKey AND s.discoveryGeneration = a.catalogGeneration
        """,
    )
    suspend abstract fun countRuntimeCategories(areaKey: Long): Int
    /**
     * Only BOARD-role placements are counted; placements with any other role are ignored.
     */
    @Query("SELECT COUNT(*) FROM v2_board_placements WHERE areaKey = :areaKey AND placementRole = 'BOARD'")
    suspend abstract fun countRuntimeBoardPlacements(areaKey: Long): Int
    /**
     * DISTINCT counts a route once even when it has several BOARD placements in the area.
     * Unavailable routes are excluded.
     */
    @Query(
        """
        SELECT COUNT(DISTINCT br.boardRouteKey) FROM v2_board_routes br
        INNER JOIN v2_board_placements p ON p.boardRouteKey = br.boardRouteKey
        WHERE p.areaKey = :areaKey AND p.placementRole = 'BOARD' AND br.isAvailable = 1
        """,
    )
    suspend abstract fun countRuntimeBoardRoutes(areaKey: Long): Int
    /**
     * Picks one route per boardId: available routes before unavailable ones, then the lowest
     * sourceDisplayOrder. This returns null when no identity has that boardId or it has no routes.
     */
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
    @Query("UPDATE v2_areas SET catalogGeneration = :generation WHERE areaKey = :areaKey")
    protected abstract suspend fun updateAreaCatalogGeneration(areaKey: Long, generation: Long)
    /**
     * Unlike findSection, this matches only sections from the given discovery generation.
     */
    @Query("SELECT * FROM v2_area_sections WHERE areaKey = :areaKey AND sourceCategoryId = :sourceCategoryId AND discoveryGeneration = :generation AND sectionName = :sectionName LIMIT 1")
    protected abstract suspend fun findCurrentSection(areaKey: Long, sourceCategoryId: String, sectionName: String, generation: Long): V2BoardSectionEntity?
    @Query("SELECT * FROM v2_area_sections WHERE areaKey = :areaKey AND sourceCategoryId = :sourceCategoryId AND sectionName = :sectionName LIMIT 1")
    protected abstract suspend fun findSection(areaKey: Long, sourceCategoryId: String, sectionName: String): V2BoardSectionEntity?
    @Query("SELECT * FROM v2_area_sections WHERE sectionKey = :sectionKey")
    protected abstract suspend fun findSectionByKey(sectionKey: Long): V2BoardSectionEntity?
    @Query("DELETE FROM v2_area_sections WHERE areaKey = :areaKey")
    protected abstract suspend fun deleteSectionsForArea(areaKey: Long)
    /**
     * The count restarts per generation: an empty generation gives COALESCE(NULL, -1) + 1 = 0, and
     * a generation whose highest sortOrder is 4 gives 5. Sections left over from older generations
     * never push the next value up.
     */
    @Query("SELECT COALESCE(MAX(sortOrder), -1) + 1 FROM v2_area_sections WHERE areaKey = :areaKey AND discoveryGeneration = :generation")
    protected abstract suspend fun nextSectionSortOrder(areaKey: Long, generation: Long): Int
    /**
     * Routes are flagged instead of deleted, so favorites that join on boardRouteKey still find
     * their route row.
     */
    @Query("UPDATE v2_board_routes SET isAvailable = 0 WHERE areaKey = :areaKey")
    protected abstract suspend fun markBoardRoutesUnavailable(areaKey: Long)
    @Query("SELECT * FROM v2_areas WHERE areaId = :areaId LIMIT 1")
    protected abstract suspend fun findArea(areaId: String): V2AreaEntity?
    @Query("SELECT * FROM v2_areas WHERE sourceKind = :source AND sourceAcode = :sourceAcode AND sourceCtrid = :sourceCtrid LIMIT 1")
    protected abstract suspend fun findAreaByRoute(source: String, sourceAcode: String, sourceCtrid: String): V2AreaEntity?
    @Insert(onConflict = OnConflictStrategy.ABORT)
    protected abstract suspend fun upsertArea(area: V2AreaEntity)
    @Query("SELECT * FROM v2_board_identities WHERE boardId = :boardId LIMIT 1")
    protected abstract suspend fun findBoardEntity(boardId: String): V2BoardEntity?
    @Insert(onConflict = OnConflictStrategy.ABORT)
    protected abstract suspend fun upsertBoardIdentity(board: V2BoardEntity): Long
    @Query("SELECT * FROM v2_board_routes WHERE boardKey = :boardKey AND areaKey = :areaKey AND sourceCategoryId = :sourceCategoryId LIMIT 1")
    protected abstract suspend fun findBoardRoute(boardKey: Long, areaKey: Long, sourceCategoryId: String): V2BoardRouteEntity?
    @Insert(onConflict = OnConflictStrategy.ABORT)
    protected abstract suspend fun upsertBoardRoute(route: V2BoardRouteEntity)
    @Insert(onConflict = OnConflictStrategy.ABORT)
    protected abstract suspend fun upsertPlacement(placement: V2BoardPlacementEntity)
    @Insert(onConflict = OnConflictStrategy.ABORT)
    protected abstract suspend fun upsertSection(section: V2BoardSectionEntity)
    @Insert(onConflict = OnConflictStrategy.ABORT)
    protected abstract suspend fun upsertFavoriteBoard(favorite: V2FavoriteBoardEntity)
    /**
     * Removes favorites for every identity carrying this boardId, not just one boardKey.
     */
    @Query("DELETE FROM v2_favorite_boards WHERE boardKey IN (SELECT boardKey FROM v2_board_identities WHERE boardId = :boardId)")
    protected abstract suspend fun deleteFavoriteBoard(boardId: String)
    @Query("DELETE FROM v2_favorite_boards WHERE boardKey = :boardKey")
    protected abstract suspend fun deleteFavoriteBoardByKey(boardKey: Long)
    @Query("SELECT * FROM v2_board_identities WHERE boardId = :boardId LIMIT 1")
    protected abstract suspend fun findBoardContext(boardId: String): V2CatalogBoardContext?
    @Query("UPDATE v2_areas SET isAvailable = 0 WHERE sourceKind = :kind")
    protected abstract suspend fun markAreasUnavailable(kind: String)
    @Query("SELECT * FROM app_boards WHERE boardId = :boardId LIMIT 1")
    suspend abstract fun getBoard(boardId: String): BoardEntity?
    @Query("SELECT * FROM app_boards WHERE isFavorite = 1")
    suspend abstract fun getFavoriteBoardBackups(): List<FavoriteBoardBackupRow>
    /**
     * Selects boards that have favorite threads whether or not the board itself is a favorite.
     */
    @Query("SELECT * FROM app_boards WHERE boardId IN (SELECT boardId FROM favorite_threads)")
    suspend abstract fun getBoardsForFavoriteThreadBackups(): List<FavoriteBoardBackupRow>
    @Query("UPDATE app_boards SET lastFavoriteRefreshedAt = :lastFavoriteRefreshedAt WHERE boardId = :boardId")
    suspend abstract fun updateBoardFavoriteRefreshedAt(boardId: String, lastFavoriteRefreshedAt: Long)
    /**
     * MAX over a single key only serves COALESCE: a missing area or a null lastFetchedAt both give
     * 0.
     */
    @Query("SELECT * FROM v2_areas WHERE areaKey = :areaKey LIMIT 1")
    suspend abstract fun getRuntimeArea(areaKey: Long): V2AreaEntity?
    @Query("SELECT COALESCE(MAX(lastFetchedAt), 0) FROM v2_areas WHERE areaKey = :areaKey")
    suspend abstract fun getRuntimeBoardLastFetchedAt(areaKey: Long): Long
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
    suspend abstract fun getRuntimeBoardRouteBySource(
        source: String,
        sourceAcode: String,
        sourceCtrid: String,
        sourceCategoryId: String,
        boardId: String,
    ): V2RuntimeBoardRouteRow?
    @Query("SELECT * FROM areas ORDER BY sortOrder")
    abstract fun observeAreas(): Flow<List<AreaOptionRow>>
    /**
     * Rows come grouped by area, then category, then by sortOrder within each category.
     */
    @Query("SELECT * FROM app_boards ORDER BY areaId, categoryId, sortOrder")
    abstract fun observeBoardTree(): Flow<List<BoardTreeRow>>
    @Query("SELECT * FROM app_boards WHERE isFavorite = 1 ORDER BY boardName")
    abstract fun observeFavoriteBoards(): Flow<List<FavoriteBoardRow>>
    @Query("SELECT * FROM v2_areas WHERE isAvailable = 1 ORDER BY sortOrder")
    abstract fun observeRuntimeAreas(): Flow<List<V2RuntimeAreaRow>>
    /**
     * Only available routes appear. With no ORDER BY the row order is unspecified, so callers sort
     * the tree themselves.
     */
    @Query(
        """
        SELECT br.*, p.* FROM v2_board_placements p
        INNER JOIN v2_board_routes br ON br.boardRouteKey = p.boardRouteKey
        WHERE br.isAvailable = 1
        """,
    )
    abstract fun observeRuntimeBoardTree(): Flow<List<V2RuntimeBoardTreeRow>>
    /**
     * There is no isAvailable filter, so a favorite keeps appearing after its route is marked
     * unavailable.
     */
    @Query(
        """
        SELECT br.* FROM v2_favorite_boards fb
        INNER JOIN v2_board_routes br ON br.boardRouteKey = fb.boardRouteKey
        WHERE fb.isFavorite = 1
        """,
    )
    abstract fun observeRuntimeFavoriteBoards(): Flow<List<V2RuntimeFavoriteBoardRow>>

    open suspend fun ensureSearchBoardRoute(route: SourceRoute, boardName: String, now: Long): Long =
        `ensureSearchBoardRoute$suspendImpl`(this, route, boardName, now)

    open suspend fun replaceCategoriesForArea(areaId: String, categories: List<BoardCategoryEntity>) {
        `replaceCategoriesForArea$suspendImpl`(this, areaId, categories)
    }

    open suspend fun replaceDiscoveredAreas(kind: String, areas: List<V2RuntimeAreaInput>) {
        `replaceDiscoveredAreas$suspendImpl`(this, kind, areas)
    }

    open suspend fun replaceRuntimeAreaCatalog(
        areaKey: Long,
        categories: List<V2RuntimeCategoryInput>,
        boards: List<V2RuntimeBoardInput>,
        fetchedAt: Long,
    ) {
        `replaceRuntimeAreaCatalog$suspendImpl`(this, areaKey, categories, boards, fetchedAt)
    }

    open suspend fun setBoardFavorite(boardId: String, isFavorite: Boolean) {
        `setBoardFavorite$suspendImpl`(this, boardId, isFavorite)
    }

    open suspend fun setRuntimeBoardFavorite(boardRouteKey: Long, isFavorite: Boolean) {
        `setRuntimeBoardFavorite$suspendImpl`(this, boardRouteKey, isFavorite)
    }

    open suspend fun upsertAreas(areas: List<AreaEntity>) {
        `upsertAreas$suspendImpl`(this, areas)
    }

    open suspend fun upsertBoardPlacements(placements: List<BoardPlacementEntity>) {
        `upsertBoardPlacements$suspendImpl`(this, placements)
    }

    open suspend fun upsertBoards(boards: List<BoardEntity>) {
        `upsertBoards$suspendImpl`(this, boards)
    }

    open suspend fun upsertCategories(categories: List<BoardCategoryEntity>) {
        `upsertCategories$suspendImpl`(this, categories)
    }

    open suspend fun upsertRuntimeCatalogReference(
        area: V2RuntimeAreaInput,
        category: V2RuntimeCategoryInput,
        board: V2RuntimeBoardInput,
        isFavorite: Boolean,
        lastFavoriteRefreshedAt: Long?,
    ) {
        `upsertRuntimeCatalogReference$suspendImpl`(this, area, category, board, isFavorite, lastFavoriteRefreshedAt)
    }
}
