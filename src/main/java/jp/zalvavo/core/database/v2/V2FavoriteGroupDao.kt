/*
 * Room DAO for favorite thread groups, their board assignments and favorite threads, with group
 * membership of a thread derived from its board's row in v2_favorite_thread_group_boards. A thread
 * has no group column of its own: counting or listing a group's threads always joins through that
 * board assignment. Groups are consistently ordered by sortOrder, then name, then groupKey, so
 * lists, summaries and capacity searches agree on which group comes first. Backups export boards
 * by source, sourceBoardId and route URL, and the getBackupBoardRouteContext lookups resolve those
 * values back into row keys on restore. Flow-returning queries re-emit whenever Room sees their
 * tables change.
 */
package jp.zalvavo.core.database.v2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface V2FavoriteGroupDao {
    /**
     * Returns null when the thread is not a favorite.
     */
    @Query("SELECT * FROM v2_favorite_threads WHERE threadKey = :threadKey")
    suspend fun getFavoriteThread(threadKey: Long): V2FavoriteThreadEntity?

    // A null group key lists the favorite threads of every group.
    @Query(
        """
            SELECT t.threadKey, t.boardKey, COALESCE(t.sourceThreadId, '') AS threadId,
                   t.preferredThreadRouteKey, t.title
            FROM v2_favorite_threads t
            LEFT JOIN v2_favorite_thread_group_boards a ON a.boardKey = t.boardKey
            WHERE :groupKey IS NULL OR a.favoriteGroupKey = :groupKey
            ORDER BY t.createdAt DESC
            """
    )
    /**
     * Because of the LEFT JOIN, a null key also lists threads whose board has no group assignment,
     * and a null sourceThreadId comes back as an empty threadId. The list is newest first by
     * createdAt.
     */
    fun observeFavoriteThreads(groupKey: Long?): Flow<List<V2FavoriteThreadRow>>

    /**
     * On a key conflict the existing favorite row is kept and the new one is silently dropped.
     */
    @Insert(onConflict = OnConflictStrategy.Companion.IGNORE)
    suspend fun insertFavoriteThread(favorite: V2FavoriteThreadEntity)

    @Query(
        """
        SELECT * FROM v2_favorite_thread_groups
            ORDER BY sortOrder, name, groupKey
            """
    )
    /**
     * Ties in sortOrder fall back to name, then to groupKey, so the order is stable.
     */
    suspend fun getGroups(): List<V2FavoriteThreadGroupEntity>

    /**
     * Takes the highest sortOrder by sorting descending and keeping one row.
     */
    @Query(
        """
        SELECT sortOrder FROM v2_favorite_thread_groups
            ORDER BY sortOrder DESC
            LIMIT 1
        """
    )
    /**
     * 0 when no groups exist.
     */
    suspend fun maxSortOrder(): Int

    /**
     * Counts only boards assigned to the group, whether or not they have favorite threads.
     */
    @Query("SELECT COUNT(*) FROM v2_favorite_thread_group_boards WHERE favoriteGroupKey = :groupKey")
    suspend fun countBoardAssignments(groupKey: Long): Int

    @Query(
        """
        SELECT COUNT(*) FROM v2_favorite_threads t
            INNER JOIN v2_favorite_thread_group_boards a ON a.boardKey = t.boardKey
            WHERE a.favoriteGroupKey = :groupKey
        """
    )
    /**
     * Counts threads through their board's assignment, so a thread counts toward the group its
     * board is assigned to. For example, two boards in the group with three and zero favorites
     * give 3.
     */
    suspend fun countFavoriteThreads(groupKey: Long): Int

    @Query("SELECT COUNT(*) FROM v2_favorite_threads WHERE boardKey = :boardKey")
    suspend fun countFavoriteThreadsForBoard(boardKey: Long): Int

    @Query(
        """
        SELECT COUNT(*) FROM v2_favorite_threads
            WHERE boardKey NOT IN (SELECT boardKey FROM v2_favorite_thread_group_boards)
        """
    )
    /**
     * Favorites whose board has no row in the assignment table, which are also the ones absent
     * from every per-group count.
     */
    suspend fun countFavoriteThreadsWithoutAssignment(): Int

    @Query("SELECT COUNT(*) FROM v2_favorite_thread_groups")
    suspend fun countGroups(): Int

    /**
     * Returns the number of rows removed, 0 when the board had no assignment.
     */
    @Query("DELETE FROM v2_favorite_thread_group_boards WHERE boardKey = :boardKey")
    suspend fun deleteBoardAssignment(boardKey: Long): Int

    @Query("DELETE FROM v2_favorite_threads WHERE threadKey = :threadKey")
    suspend fun deleteFavoriteThread(threadKey: Long): Int

    /**
     * Deletes only if the row still has the addedAt the caller read, so a favorite that was
     * re-added with a new timestamp in the meantime survives and the call returns 0.
     */
    @Query("DELETE FROM v2_favorite_threads WHERE threadKey = :threadKey AND addedAt = :favoriteAddedAt")
    suspend fun deleteFavoriteThreadIfAddedAtMatches(threadKey: Long, favoriteAddedAt: Long): Int

    /**
     * Returns 0 when no group has that key.
     */
    @Query("DELETE FROM v2_favorite_thread_groups WHERE groupKey = :groupKey")
    suspend fun deleteGroup(groupKey: Long): Int

    // First group, in display order, that holds fewer boards than the given capacity.
    @Query(
        """
        SELECT g.* FROM v2_favorite_thread_groups g
            WHERE (SELECT COUNT(*) FROM v2_favorite_thread_group_boards a
                   WHERE a.favoriteGroupKey = g.groupKey) < :capacity
            ORDER BY g.sortOrder, g.name, g.groupKey
            LIMIT 1
        """
    )
    /**
     * With capacity 3 and groups A holding 3 boards and B holding 1, in that display order, B is
     * returned. Returns null when every group is full or no group exists.
     */
    suspend fun findFirstGroupWithCapacity(capacity: Int): V2FavoriteThreadGroupEntity?

    @Query(
        """
        SELECT b.boardKey AS boardKey, r.boardRouteKey AS boardRouteKey
            FROM v2_boards b
            INNER JOIN v2_board_routes r ON r.boardKey = b.boardKey
            WHERE b.source = :source AND b.sourceBoardId = :sourceBoardId AND r.sourceUrl = :sourceUrl
            LIMIT 1
        """
    )
    /**
     * Exact restore lookup: the board must exist under this source and id and own a route with
     * this URL, otherwise null.
     */
    suspend fun getBackupBoardRouteContext(
        source: String,
        sourceBoardId: String,
        sourceUrl: String
    ): V2BoardRouteContextRow?

    @Query(
        """
        SELECT b.boardKey AS boardKey, r.boardRouteKey AS boardRouteKey
            FROM v2_boards b
            INNER JOIN v2_board_routes r ON r.boardKey = b.boardKey
            WHERE b.source = :source AND b.sourceBoardId = :sourceBoardId
            ORDER BY r.boardRouteKey
            LIMIT 1
        """
    )
    /**
     * Fallback when the exact URL is unknown: returns the board's route with the lowest
     * boardRouteKey, or null if the board has no routes.
     */
    suspend fun getBackupBoardRouteContext(source: String, sourceBoardId: String): V2BoardRouteContextRow?

    @Query("SELECT * FROM v2_favorite_thread_group_boards WHERE boardKey = :boardKey")
    suspend fun getBoardAssignment(boardKey: Long): V2FavoriteThreadGroupBoardEntity?

    @Query(
        """
        SELECT a.favoriteGroupKey, b.source, b.sourceBoardId,
               r.sourceUrl AS preferredBoardSourceUrl, a.assignedAt
            FROM v2_favorite_thread_group_boards a
            INNER JOIN v2_boards b ON b.boardKey = a.boardKey
            INNER JOIN v2_board_routes r ON r.boardRouteKey = a.preferredBoardRouteKey
        """
    )
    /**
     * The inner joins drop any assignment whose board or preferred route row cannot be found. The
     * columns match the parameters of getBackupBoardRouteContext.
     */
    suspend fun getBoardAssignmentBackups(): List<V2FavoriteGroupBoardBackupRow>

    @Query(
        """
        SELECT b.boardKey AS boardKey, r.boardRouteKey AS boardRouteKey
            FROM v2_boards b
            INNER JOIN v2_board_routes r ON r.boardKey = b.boardKey
            WHERE b.boardKey = :boardKey AND r.boardRouteKey = :boardRouteKey
        """
    )
    /**
     * Returns a row only when the route belongs to that board, so a mismatched pair yields null.
     */
    suspend fun getBoardRouteContext(boardKey: Long, boardRouteKey: Long): V2BoardRouteContextRow?

    // With excludeCompleted, only boards that still have a favorite thread not marked completed are returned.
    @Query(
        """
        SELECT a.boardKey, a.preferredBoardRouteKey, r.sourceUrl
            FROM v2_favorite_thread_group_boards a
            INNER JOIN v2_board_routes r ON r.boardRouteKey = a.preferredBoardRouteKey
            WHERE a.favoriteGroupKey = :groupKey
              AND (:excludeCompleted = 0 OR EXISTS (
                  SELECT 1 FROM v2_favorite_threads t
                  WHERE t.boardKey = a.boardKey AND t.isCompleted = 0))
        """
    )
    /**
     * The inner join drops assignments whose preferred route row is missing. When excludeCompleted
     * is true, a board whose favorites are all completed is left out, and so is one with no
     * favorites at all. A board with one completed and one open favorite stays.
     */
    suspend fun getFavoriteBoardRoutes(
        groupKey: Long,
        excludeCompleted: Boolean = false
    ): List<V2FavoriteGroupBoardRouteRow>

    /**
     * Returns null for an unknown key.
     */
    @Query("SELECT * FROM v2_favorite_thread_groups WHERE groupKey = :groupKey")
    suspend fun getGroup(groupKey: Long): V2FavoriteThreadGroupEntity?

    @Query("SELECT * FROM v2_favorite_thread_groups WHERE name = :name")
    suspend fun findGroupByName(name: String): V2FavoriteThreadGroupEntity?

    @Query(
        """
        SELECT t.threadKey AS threadKey, r.threadRouteKey AS threadRouteKey
            FROM v2_threads t
            INNER JOIN v2_thread_routes r ON r.threadKey = t.threadKey
            WHERE t.threadKey = :threadKey AND r.threadRouteKey = :threadRouteKey
        """
    )
    /**
     * Same check as getBoardRouteContext, here for threads: null unless the route belongs to the
     * thread.
     */
    suspend fun getThreadRouteContext(threadKey: Long, threadRouteKey: Long): V2ThreadRouteContextRow?

    @Insert
    suspend fun insertGroup(group: V2FavoriteThreadGroupEntity): Long

    /**
     * Moves every board of the source group in one statement and stamps them all with the same
     * assignedAt. The source group itself is left in place, and the call returns the number of
     * boards moved.
     */
    @Query(
        """
        UPDATE v2_favorite_thread_group_boards
            SET favoriteGroupKey = :targetGroupKey, assignedAt = :assignedAt
            WHERE favoriteGroupKey = :sourceGroupKey
        """
    )
    suspend fun moveAllBoardAssignments(sourceGroupKey: Long, targetGroupKey: Long, assignedAt: Long): Int

    @Query(
        """
        UPDATE v2_favorite_thread_group_boards
            SET favoriteGroupKey = :targetGroupKey, preferredBoardRouteKey = :preferredBoardRouteKey,
                assignedAt = :assignedAt
            WHERE boardKey = :boardKey
        """
    )
    /**
     * Only updates an existing assignment and returns 0 when the board has none; creating a new
     * assignment goes through upsertBoardAssignment.
     */
    suspend fun moveBoardAssignment(
        boardKey: Long,
        targetGroupKey: Long,
        preferredBoardRouteKey: Long,
        assignedAt: Long
    ): Int

    /**
     * Lists every board, not only assigned ones, so the group columns are null for unassigned
     * boards. An empty query turns the name filter off; otherwise the text is wrapped in %
     * wildcards and matches anywhere in the name.
     */
    @Query(
        """
        SELECT b.boardKey, b.sourceBoardId, b.name AS boardName, a.favoriteGroupKey, g.name AS groupName,
               a.preferredBoardRouteKey, b.areaName, b.sourceCategoryId, b.categoryName,
               (SELECT COUNT(*) FROM v2_favorite_threads t WHERE t.boardKey = b.boardKey) AS favoriteThreadCount
            FROM v2_boards b
            LEFT JOIN v2_favorite_thread_group_boards a ON a.boardKey = b.boardKey
            LEFT JOIN v2_favorite_thread_groups g ON g.groupKey = a.favoriteGroupKey
            WHERE (:query = '' OR b.name LIKE '%' || :query || '%')
              AND (:onlyWithFavoriteThreads = 0 OR favoriteThreadCount > 0)
            ORDER BY b.name, b.boardKey
        """
    )
    fun observeBoardAssignments(
        query: String,
        onlyWithFavoriteThreads: Boolean
    ): Flow<List<V2FavoriteBoardAssignmentRow>>

    /**
     * Correlated counts keep a group with no boards in the list with boardCount and threadCount of
     * 0. The order is the same as in getGroups.
     */
    @Query(
        """
        SELECT g.groupKey, g.name, g.sortOrder,
               (SELECT COUNT(*) FROM v2_favorite_thread_group_boards a
                WHERE a.favoriteGroupKey = g.groupKey) AS boardCount,
               (SELECT COUNT(*) FROM v2_favorite_threads t
                INNER JOIN v2_favorite_thread_group_boards a ON a.boardKey = t.boardKey
                WHERE a.favoriteGroupKey = g.groupKey) AS threadCount
            FROM v2_favorite_thread_groups g
            ORDER BY g.sortOrder, g.name, g.groupKey
        """
    )
    fun observeGroupSummaries(): Flow<List<V2FavoriteGroupSummaryRow>>

    /**
     * Returns 0 when no group has that key; the new name is not checked against other groups here.
     */
    @Query("UPDATE v2_favorite_thread_groups SET name = :name, updatedAt = :updatedAt WHERE groupKey = :groupKey")
    suspend fun renameGroup(groupKey: Long, name: String, updatedAt: Long): Int

    /**
     * REPLACE removes any row that conflicts with the new one before inserting it, so the call
     * works both for a new assignment and for overwriting an existing one.
     */
    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    suspend fun upsertBoardAssignment(assignment: V2FavoriteThreadGroupBoardEntity)
}
