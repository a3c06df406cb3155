/*
 * Declares the Room insert and lookup operations that copy data into the v2 tables: bulk list
 * inserts for each table, single-row inserts paired with find queries by source key, and replacing
 * inserts for reader state and NG settings. Bulk inserts that return List<Long> hand back the new
 * row ids in input order, so callers can use them as foreign keys for dependent rows. No
 * transaction is declared here, so grouping calls atomically is left to the caller.
 */
package jp.zalvavo.core.database.v2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import jp.zalvavo.core.database.NgKeywordEntity
import jp.zalvavo.core.database.NgSettingsEntity

@Dao
interface V2ImportDao {
    @Insert
    suspend fun insertBoardSections(sections: List<V2BoardSectionEntity>): List<Long>

    @Insert
    suspend fun insertAreas(areas: List<V2AreaEntity>): List<Long>

    @Insert
    suspend fun insertBoards(boards: List<V2BoardEntity>): List<Long>

    @Insert
    suspend fun insertBoardPlacements(placements: List<V2BoardPlacementEntity>)

    @Insert
    suspend fun insertBoardRoutes(routes: List<V2BoardRouteEntity>): List<Long>

    @Insert
    suspend fun insertThreads(threads: List<V2ThreadEntity>): List<Long>

    @Insert
    suspend fun insertThreadRoutes(routes: List<V2ThreadRouteEntity>): List<Long>

    @Insert
    suspend fun insertThreadHistories(history: List<V2ThreadHistoryEntity>)

    @Insert
    suspend fun insertResponses(responses: List<V2ResponseEntity>)

    @Insert
    suspend fun insertResponseAnchors(anchors: List<V2ResponseAnchorEntity>)

    @Insert
    suspend fun insertThreadLinks(links: List<V2ThreadLinkEntity>)

    @Insert
    suspend fun insertFavoriteThreads(favorites: List<V2FavoriteThreadEntity>)

    @Insert
    suspend fun insertFavoriteBoards(favorites: List<V2FavoriteBoardEntity>)

    @Insert
    suspend fun insertFavoriteGroupBoards(assignments: List<V2FavoriteThreadGroupBoardEntity>)

    /**
     * Spelled out as ABORT, this behaves like the plain inserts above: a duplicate history row
     * makes the call throw.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertThreadHistory(history: V2ThreadHistoryEntity)

    /**
     * REPLACE deletes the conflicting row and inserts the new one, so repeated calls leave a
     * single row per key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFavoriteBoard(favorite: V2FavoriteBoardEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertThreadReaderPosition(position: V2ThreadReaderPositionEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertThreadResponseBoundaries(boundaries: List<V2ThreadResponseBoundaryEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNgSettings(settings: NgSettingsEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNgKeywords(keywords: List<NgKeywordEntity>)

    @Insert
    suspend fun insertArea(area: V2AreaEntity): Long

    @Insert
    suspend fun insertBoard(board: V2BoardEntity): Long

    /**
     * LIMIT 1 returns at most one row; null means no board has that source and source id yet.
     */
    @Query("SELECT * FROM v2_boards WHERE source = :source AND source_board_id = :sourceBoardId LIMIT 1")
    suspend fun findBoard(source: String, sourceBoardId: String): V2BoardEntity?

    @Insert
    suspend fun insertBoardRoute(route: V2BoardRouteEntity): Long

    /**
     * COALESCE lets rows whose ctrid is NULL match, because a plain NULL = value comparison is
     * never true in SQL.
     */
    @Query("SELECT * FROM v2_areas WHERE source = :source AND acode = :acode AND COALESCE(ctrid, '') = :ctrid LIMIT 1")
    suspend fun findArea(source: String, acode: String, ctrid: String): V2AreaEntity?

    @Insert
    suspend fun insertBoardSection(section: V2BoardSectionEntity): Long

    @Insert
    suspend fun insertThread(thread: V2ThreadEntity): Long

    @Insert
    suspend fun insertThreadRoute(route: V2ThreadRouteEntity): Long

    @Query("SELECT * FROM v2_threads WHERE source = :source AND source_thread_id = :sourceThreadId LIMIT 1")
    suspend fun findThread(source: String, sourceThreadId: String): V2ThreadEntity?
}
