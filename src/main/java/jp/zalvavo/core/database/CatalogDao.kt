/*
 * Room DAO for the area, category and board catalog: it upserts the tables, streams the joined
 * tree, areas and favorites as Flows, reads favorite backups and per-area counts, and updates
 * favorite state.
 */
package jp.zalvavo.core.database

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface CatalogDao {
    @Query("SELECT COUNT(*) FROM areas")
    suspend fun areaCount(): Int

    /**
     * Upserts insert new rows and overwrite rows whose primary key already exists.
     */
    @Upsert
    suspend fun upsertAreas(areas: List<AreaEntity>)

    @Upsert
    suspend fun upsertCategories(categories: List<BoardCategoryEntity>)

    @Upsert
    suspend fun upsertBoards(boards: List<BoardEntity>)

    @Upsert
    suspend fun upsertBoardPlacements(placements: List<BoardPlacementEntity>)

    // Areas are always listed; category and board columns are null for areas without placements.
    @Query(
        """
        SELECT a.area_id AS areaId, a.name AS areaName, a.sort_order AS areaSortOrder,
               c.category_id AS categoryId, c.name AS categoryName, c.sort_order AS categorySortOrder,
               b.boardId AS boardId, b.name AS boardName, b.sortOrder AS boardSortOrder,
               b.sourceUrl AS boardSourceUrl, b.isFavorite AS boardIsFavorite
        FROM areas a
        LEFT JOIN board_placements bp ON bp.areaId = a.area_id
        LEFT JOIN board_categories c ON c.area_id = bp.areaId AND c.category_id = bp.categoryId
        LEFT JOIN boards b ON b.boardId = bp.boardId AND b.areaId = bp.areaId
        ORDER BY a.sort_order, c.sort_order, b.sortOrder
        """,
    )
    /**
     * If a placement has no matching board row, only the board columns are null; SQLite sorts null
     * sort orders first.
     */
    fun observeBoardTree(): Flow<List<BoardTreeRow>>

    @Query("SELECT area_id, name AS area_name, sort_order AS area_sort_order FROM areas ORDER BY sort_order")
    fun observeAreas(): Flow<List<AreaOptionRow>>

    @Query("SELECT boardId, name FROM boards WHERE isFavorite = 1 ORDER BY name")
    fun observeFavoriteBoards(): Flow<List<FavoriteBoardRow>>

    @Query("SELECT boardId, areaId, name, sourceUrl, sortOrder, isFavorite, lastFetchedAt FROM boards WHERE isFavorite = 1 ORDER BY areaId, sortOrder, boardId")
    suspend fun getFavoriteBoardBackups(): List<FavoriteBoardBackupRow>

    /**
     * Same rows as the backup query, minus favorites that were never fetched.
     */
    @Query("SELECT boardId, areaId, name, sourceUrl, sortOrder, isFavorite, lastFetchedAt FROM boards WHERE isFavorite = 1 AND lastFetchedAt IS NOT NULL ORDER BY areaId, sortOrder, boardId")
    suspend fun getBoardsForFavoriteThreadBackups(): List<FavoriteBoardBackupRow>

    /**
     * A boardId can exist in several areas; without ORDER BY, which row LIMIT 1 returns is
     * unspecified.
     */
    @Query("SELECT * FROM boards WHERE boardId = :boardId LIMIT 1")
    suspend fun getBoard(boardId: String): BoardEntity?

    @Query("UPDATE boards SET isFavorite = :isFavorite WHERE boardId = :boardId")
    suspend fun setBoardFavorite(boardId: String, isFavorite: Boolean)

    /**
     * Like setBoardFavorite, this updates every area's row sharing the boardId.
     */
    @Query("UPDATE boards SET lastFavoriteRefreshedAt = :lastFavoriteRefreshedAt WHERE boardId = :boardId")
    suspend fun updateBoardFavoriteRefreshedAt(boardId: String, lastFavoriteRefreshedAt: Long)

    /**
     * Returns one board's lastFetchedAt from the area in unspecified order, or null when the area
     * has no boards or that value is null.
     */
    @Query("SELECT lastFetchedAt FROM boards WHERE areaId = :areaId LIMIT 1")
    suspend fun getBoardLastFetchedAt(areaId: String): Long?

    @Query("DELETE FROM board_placements WHERE areaId = :areaId")
    suspend fun deleteBoardPlacementsForArea(areaId: String)

    @Query("SELECT COUNT(*) FROM board_placements WHERE areaId = :areaId")
    suspend fun countBoardPlacementsForArea(areaId: String): Int

    /**
     * Placements are keyed by area and board, so this always equals countBoardPlacementsForArea
     * for the same area.
     */
    @Query("SELECT COUNT(DISTINCT boardId) FROM board_placements WHERE areaId = :areaId")
    suspend fun countBoardsForArea(areaId: String): Int

    /**
     * Counts only categories that hold at least one placement.
     */
    @Query("SELECT COUNT(DISTINCT categoryId) FROM board_placements WHERE areaId = :areaId")
    suspend fun countCategoriesForArea(areaId: String): Int
}
