/*
 * Room data access for the threads, responses and response_anchors tables. Thread-list rows belong
 * to a board page and are soft-hidden through removedFromThreadList rather than deleted, while
 * history and favorite state live as nullable columns on the same thread rows. Responses and
 * anchors are written by REPLACE upserts and read either as Flows that re-emit on table changes or
 * as one-shot snapshots. NG hiding is a bit field per response: the keyword query ORs its flag in,
 * the duplicate-body query assigns its flag, and clearNgHiddenForThread zeroes every bit.
 */
package jp.zalvavo.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface ThreadDao {
    /**
     * Counts only rows still placed on the list; rows marked removed stay in the table but are
     * excluded.
     */
    @Query("SELECT COUNT(*) FROM threads WHERE boardId = :boardId AND page = :page AND removedFromThreadList = 0")
    suspend fun countThreads(boardId: String, page: Int): Int

    /**
     * Includes rows marked removedFromThreadList; returns null when the board page has no rows at
     * all.
     */
    @Query("SELECT MAX(lastFetchedAt) FROM threads WHERE boardId = :boardId AND page = :page")
    suspend fun getThreadListLastFetchedAt(boardId: String, page: Int): Long?

    @Query("UPDATE threads SET removedFromThreadList = 1 WHERE boardId = :boardId AND page = :page")
    suspend fun clearThreadListPlacementForPage(boardId: String, page: Int)

    /**
     * Marks each row of the page whose id is absent from threadIds, e.g. page rows A, B, C with
     * threadIds [A, C] marks only B; SQLite treats NOT IN () as true, so an empty list marks the
     * whole page.
     */
    @Query("UPDATE threads SET removedFromThreadList = 1 WHERE boardId = :boardId AND page = :page AND threadId NOT IN (:threadIds)")
    suspend fun clearThreadListPlacementForPageNotIn(boardId: String, page: Int, threadIds: List<String>)

    /**
     * Re-emits whenever the threads table changes, ordered by the stored threadOrder.
     */
    @Query("SELECT * FROM threads WHERE boardId = :boardId AND page = :page AND removedFromThreadList = 0 ORDER BY threadOrder")
    fun observeThreads(boardId: String, page: Int): Flow<List<ThreadRow>>

    /**
     * REPLACE on a matching primary key swaps in the whole passed row, so callers must carry over
     * stored column values they want to keep.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertThreads(threads: List<ThreadEntity>)

    @Query("SELECT * FROM threads WHERE threadId = :threadId LIMIT 1")
    suspend fun getThread(threadId: String): ThreadEntity?

    @Transaction
    @Query(
        "SELECT threadId, historyVisitedAt, historyPageIndex, historyPageCount, historyScrollOffset, historyAnchorNumber, historyLastResponseViewedNumber FROM threads WHERE historyVisitedAt IS NOT NULL ORDER BY historyVisitedAt DESC LIMIT :limit OFFSET :offset"
    )
    /**
     * Only visited threads, newest visit first; limit and offset page through them, e.g. limit 20
     * with offset 40 gives the third page of 20.
     */
    fun observeHistoryThreads(limit: Int, offset: Int): Flow<List<HistoryThreadRow>>

    /**
     * Emits null while no row with this id exists.
     */
    @Transaction
    @Query("SELECT isFavorite, favoriteAddedAt FROM threads WHERE threadId = :threadId LIMIT 1")
    fun observeThreadMeta(threadId: String): Flow<ThreadMetaRow?>

    @Query("SELECT * FROM threads WHERE threadId = :threadId LIMIT 1")
    suspend fun getThreadHistory(threadId: String): ThreadHistoryEntity?

    @Query("SELECT COUNT(*) FROM threads")
    suspend fun threadCount(): Int

    @Query("SELECT COUNT(*) FROM responses WHERE threadId = :threadId")
    suspend fun countResponses(threadId: String): Int

    /**
     * The responses foreign key cascades this delete to the thread's responses.
     */
    @Query("DELETE FROM threads WHERE threadId = :threadId")
    suspend fun deleteThread(threadId: String)

    @Query("DELETE FROM responses WHERE threadId IN (:threadIds)")
    suspend fun deleteResponsesForThreads(threadIds: List<String>)

    @Query(
        "UPDATE threads SET historyVisitedAt = NULL, historyPageIndex = NULL, historyPageCount = NULL, historyScrollOffset = NULL, historyAnchorNumber = NULL, historyLastResponseViewedNumber = NULL WHERE threadId IN (:threadIds)"
    )
    /**
     * Clears history by nulling the history columns, so the thread row and its responses remain
     * and the row drops out of observeHistoryThreads.
     */
    suspend fun deleteHistoryThreads(threadIds: List<String>)

    /**
     * Both columns are written together; a null favoriteAddedAt sorts last in the DESC orderings
     * used by the favorite queries.
     */
    @Query("UPDATE threads SET isFavorite = :isFavorite, favoriteAddedAt = :favoriteAddedAt WHERE threadId = :threadId")
    suspend fun updateThreadFavoriteState(threadId: String, isFavorite: Boolean, favoriteAddedAt: Long?)

    /**
     * The stored version is read back as ngDisplayEvaluatedVersion by observeFavoriteThreads.
     */
    @Query("UPDATE threads SET ngDisplayEvaluatedVersion = :version WHERE threadId = :threadId")
    suspend fun updateThreadNgEvaluatedVersion(threadId: String, version: Long)

    @Query("SELECT COUNT(*) FROM threads WHERE isFavorite = 1")
    suspend fun countFavoriteThreads(): Int

    @Query("SELECT DISTINCT boardId FROM threads WHERE isFavorite = 1")
    suspend fun getFavoriteBoardIds(): List<String>

    @Query("SELECT threadId FROM threads WHERE isFavorite = 1")
    suspend fun getFavoriteThreadIds(): List<String>

    @Query("SELECT threadId, isDeleted, isFavorite, favoriteAddedAt, lastUpdatedAtRaw FROM threads WHERE threadId IN (:threadIds)")
    suspend fun getFavoriteThreadStates(threadIds: List<String>): List<FavoriteThreadStateEntity>

    @Query("SELECT threadId, isFavorite, favoriteAddedAt, label FROM threads WHERE isFavorite = 1 ORDER BY favoriteAddedAt DESC")
    suspend fun getFavoriteThreadBackups(): List<FavoriteThreadBackupRow>

    /**
     * Favorites are included along with their flag, and threads lacking either timestamp form are
     * left out.
     */
    @Query("SELECT threadId, isFavorite, lastUpdatedAt, lastUpdatedAtRaw FROM threads WHERE lastUpdatedAt IS NOT NULL AND lastUpdatedAtRaw IS NOT NULL")
    suspend fun getResponsePruneCandidates(): List<ResponsePruneCandidateRow>

    /**
     * Repoints every row whose nextThreadId equals oldThreadId; rows linking elsewhere are
     * untouched.
     */
    @Query("UPDATE threads SET nextThreadId = :newThreadId WHERE nextThreadId = :oldThreadId")
    suspend fun updateNextThreadReferences(oldThreadId: String, newThreadId: String)

    @Query("UPDATE threads SET previousThreadId = :newThreadId WHERE previousThreadId = :oldThreadId")
    suspend fun updatePreviousThreadReferences(oldThreadId: String, newThreadId: String)

    @Query(
        "SELECT " +
            "threadId, " +
            "lastResponseViewedNumber, " +
            "bookmarkAnchorNumber, " +
            "title, " +
            "CASE WHEN isDeleted = 1 THEN 1 WHEN noLongerExistsAt IS NOT NULL THEN 1 ELSE 0 END AS isDeleted, " +
            "board, " +
            "boardId, " +
            "totalResponses, " +
            "lastUpdatedAtRaw, " +
            "lastUpdatedAt, " +
            "customTitle, " +
            "favoriteAddedAt, " +
            "label, " +
            "labelUpdatedAt, " +
        "ngDisplayEvaluatedVersion " +
        "FROM threads " +
        "WHERE isFavorite = 1 " +
        "ORDER BY favoriteAddedAt DESC"
    )
    /**
     * The derived isDeleted is 1 when either the stored flag is set or noLongerExistsAt is
     * non-null, e.g. isDeleted 0 with noLongerExistsAt set yields 1.
     */
    fun observeFavoriteThreads(): Flow<List<FavoriteThreadRow>>

    @Query("SELECT COUNT(*) FROM threads WHERE historyVisitedAt IS NOT NULL")
    fun observeHistoryPageInfo(): Flow<HistoryPageRow?>

    /**
     * Keyed by threadId plus responseNo, so a re-fetched response replaces its row, hiddenByNg
     * included, taking whatever value the entity carries, 0 by default.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertResponses(responses: List<ResponseEntity>)

    /**
     * hiddenByNg is aliased to hiddenByNgFlags to match ResponseRow; rows come in ascending
     * response number.
     */
    @Query("SELECT threadId, responseNo, author, postedAtRaw, bodyRaw, bodyNormalized, isDeleted, sourcePage, hiddenByNg AS hiddenByNgFlags FROM responses WHERE threadId = :threadId ORDER BY responseNo")
    fun observeResponses(threadId: String): Flow<List<ResponseRow>>

    @Query("SELECT threadId, responseNo, author, postedAtRaw, bodyRaw, bodyNormalized, isDeleted, sourcePage, hiddenByNg AS hiddenByNgFlags FROM responses WHERE threadId = :threadId ORDER BY responseNo")
    suspend fun getResponsesSnapshot(threadId: String): List<ResponseRow>

    @Query("SELECT COUNT(*) FROM responses WHERE threadId = :threadId")
    fun observeResponseCount(threadId: String): Flow<Int>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertResponseAnchors(anchors: List<ResponseAnchorEntity>)

    @Query("SELECT threadId, responseNo, sourceResponseNo, sourceAuthor, targetResponseNo, rangeEnd, anchorType, confidence, textFragment FROM response_anchors WHERE threadId = :threadId ORDER BY sourceResponseNo, responseNo")
    fun observeAnchors(threadId: String): Flow<List<ResponseAnchorRow>>

    @Query("SELECT threadId, responseNo, sourceResponseNo, sourceAuthor, targetResponseNo, rangeEnd, anchorType, confidence, textFragment FROM response_anchors WHERE threadId = :threadId ORDER BY sourceResponseNo, responseNo")
    suspend fun getAnchorsSnapshot(threadId: String): List<ResponseAnchorRow>

    @Query("DELETE FROM response_anchors WHERE threadId = :threadId")
    suspend fun deleteAnchorsForThread(threadId: String)

    @Query("DELETE FROM response_anchors WHERE threadId IN (:threadIds)")
    suspend fun deleteAnchorsForThreads(threadIds: List<String>)

    /**
     * Only anchors originating from the listed responses go; an empty list deletes nothing.
     */
    @Query("DELETE FROM response_anchors WHERE threadId = :threadId AND sourceResponseNo IN (:responseNos)")
    suspend fun deleteAnchorsBySourceNumbers(threadId: String, responseNos: List<Int>)

    @Query("DELETE FROM responses WHERE threadId = :threadId")
    suspend fun deleteResponsesForThread(threadId: String)

    @Query("DELETE FROM responses WHERE threadId = :threadId AND responseNo IN (:responseNos)")
    suspend fun deleteResponsesByNumbers(threadId: String, responseNos: List<Int>)

    /**
     * Zeroes every flag bit, undoing both the keyword and the duplicate-body hiding for this
     * thread.
     */
    @Query("UPDATE responses SET hiddenByNg = 0 WHERE threadId = :threadId")
    suspend fun clearNgHiddenForThread(threadId: String)

    @Query(
        "UPDATE responses SET hiddenByNg = hiddenByNg | :hiddenFlag " +
            "WHERE threadId = :threadId " +
            "AND EXISTS (SELECT 1 FROM ng_keywords WHERE enabled = 1 AND deleted = 0 AND keyword != '' " +
            "AND instr(responses.bodyNormalized, keyword) > 0)",
    )
    /**
     * ORs hiddenFlag into each response whose normalized body contains any enabled, non-deleted,
     * non-empty keyword as a case-sensitive substring, e.g. stored 2 with flag 1 becomes 3;
     * returns the number of rows updated.
     */
    suspend fun applyNgHiddenForThread(threadId: String, hiddenFlag: Int): Int

    // Hides responses whose normalized body appears at least minDuplicateCount times in the thread
    @Query(
        "UPDATE responses SET hiddenByNg = :hiddenFlag " +
            "WHERE threadId = :threadId " +
            "AND LENGTH(COALESCE(bodyNormalized, '')) >= :minBodyLength " +
            "AND bodyNormalized IN (" +
            "    SELECT bodyNormalized FROM responses " +
            "    WHERE threadId = :threadId " +
            "    AND LENGTH(COALESCE(bodyNormalized, '')) >= :minBodyLength " +
            "    GROUP BY bodyNormalized HAVING COUNT(*) >= :minDuplicateCount" +
            ")"
    )
    /**
     * Bodies shorter than minBodyLength characters neither count nor get hidden: with
     * minBodyLength 5 and minDuplicateCount 3, three copies of a five-character body are all
     * flagged but ten copies of a two-character one are not. The flag is assigned rather than
     * ORed, so earlier bits on matched rows are replaced; returns the updated row count.
     */
    suspend fun applyDuplicateNgHiddenForThread(
        threadId: String,
        hiddenFlag: Int,
        minBodyLength: Int,
        minDuplicateCount: Int,
    ): Int
}
