/*
 * Maps thread data keyed by string thread IDs (threads, responses, anchors, reader positions,
 * favorites) onto v2 rows keyed by numeric keys. The concrete methods are built from protected
 * abstract primitives that look up identities and upsert rows. Most write paths follow one order:
 * resolve the board identity, find or upsert the thread identity, resolve a board route for the
 * thread URL, then write the thread route and what hangs off it (links, list entries, favorites).
 * A thread identity has to exist before its responses, anchors, reader position or favorite can be
 * stored. Otherwise those calls skip the thread, return false or throw, depending on the method.
 * The only shared state is what the abstract queries read and write.
 */
package jp.zalvavo.core.database.v2

import jp.zalvavo.core.database.FavoriteThreadBackupRow
import jp.zalvavo.core.database.FavoriteThreadRow
import jp.zalvavo.core.database.FavoriteThreadStateEntity
import jp.zalvavo.core.database.HistoryPageRow
import jp.zalvavo.core.database.HistoryThreadRow
import jp.zalvavo.core.database.ResponseAnchorEntity
import jp.zalvavo.core.database.ResponseAnchorRow
import jp.zalvavo.core.database.ResponseEntity
import jp.zalvavo.core.database.ResponsePruneCandidateRow
import jp.zalvavo.core.database.ResponseRow
import jp.zalvavo.core.database.ThreadEntity
import jp.zalvavo.core.database.ThreadHistoryEntity
import jp.zalvavo.core.database.ThreadMetaRow
import jp.zalvavo.core.database.ThreadRow
import kotlinx.coroutines.flow.Flow

/**
 * Subclasses supply every lookup and write. The open methods can be overridden, but the abstract
 * members are the only storage access the class itself uses.
 */
abstract class V2RuntimeThreadDao {
    /**
     * Returns the thread route key for a search hit, creating the thread identity and route only
     * when they are absent. Both route.threadId and route.boardId must be non-null, or
     * requireNotNull throws IllegalArgumentException.
     */
    open suspend fun ensureSearchThreadReference(
        route: SourceRoute,
        title: String,
        totalResponses: Int?,
        viewCount: Int?,
        now: Long,
    ): Long {
        val threadId = requireNotNull(route.threadId)
        val boardId = requireNotNull(route.boardId)
        val board = checkNotNull(findBoardIdentity(boardId)) { "検索先の板が見つかりません。" }
        val existing = findThreadIdentity(threadId)
        // A source thread ID already stored under a different board is rejected with
        // IllegalStateException rather than moved to the new board.
        check(existing == null || existing.boardKey == board.boardKey) {
            "検索結果の板情報が保存済みのスレッドと一致しません。"
        }
        // An already stored identity is left as is, so title, totalResponses and viewCount from
        // the search are not written over stored values.
        if (existing == null) {
            upsertThreadIdentity(
                V2ThreadEntity(
                    boardKey = board.boardKey,
                    source = route.source,
                    sourceThreadId = threadId,
                    title = title,
                    totalResponses = totalResponses,
                    viewCount = viewCount,
                )
            )
        }
        // The thread is read again to get its stored threadKey, because the return value of
        // upsertThreadIdentity is not used here.
        val thread = checkNotNull(findThreadIdentity(threadId)) { "検索先のスレッドを保存できませんでした。" }
        val keys = checkNotNull(resolveBoardRoute(board.boardKey, route.threadUrl())) {
            "検索先の板への経路が見つかりません。"
        }
        val existingRoute = findThreadRoute(thread.threadKey, keys.boardRouteKey)
        // An existing route is returned unchanged, so its lastSeenAt is not set to now.
        if (existingRoute != null) {
            return existingRoute.threadRouteKey
        }
        upsertThreadRoute(
            V2ThreadRouteEntity(
                threadKey = thread.threadKey,
                boardKey = board.boardKey,
                boardRouteKey = keys.boardRouteKey,
                sourceUrl = route.threadReadUrl(),
                lastSeenAt = now,
            )
        )
        // The row is read back to get the route key assigned on insert.
        val savedRoute = checkNotNull(findThreadRoute(thread.threadKey, keys.boardRouteKey)) {
            "検索先のスレッドへの経路を保存できませんでした。"
        }
        return savedRoute.threadRouteKey
    }

    /**
     * Returns true only when a position was written. With a stored (response 10, time 500): (10,
     * 600) returns false because the response is the same; (12, 400) returns false because it is
     * older; (12, 600) and (12, 500) both write and return true.
     */
    open suspend fun saveReaderPosition(threadId: String, responseNo: Int, updatedAt: Long): Boolean {
        // Fails with IllegalArgumentException for response numbers below 1 or negative timestamps.
        require(responseNo > 0 && updatedAt >= 0L)
        // An unknown thread is not an error; the call just reports false.
        val thread = findThreadIdentity(threadId) ?: return false
        val current = getReaderPosition(threadId)
        // Skip when nothing changed or a newer position is already stored.
        if (current != null && (current.lastViewedResponseNo == responseNo || current.updatedAt > updatedAt)) {
            return false
        }
        upsertReaderPosition(V2ThreadReaderPositionEntity(thread.threadKey, responseNo, updatedAt))
        return true
    }

    /**
     * Copies through restoreReaderPosition, so the stored timestamp decides. The old thread's
     * position is not removed here, and nothing is written if the new thread has no identity yet.
     */
    open suspend fun mergeReaderPosition(oldThreadId: String, newThreadId: String) {
        val position = getReaderPosition(oldThreadId) ?: return
        restoreReaderPosition(newThreadId, position.lastViewedResponseNo, position.updatedAt)
    }

    /**
     * Unlike saveReaderPosition, the same response number can be written again, but only with a
     * strictly newer timestamp. With a stored time of 500, a restore at 500 returns false and one
     * at 501 returns true.
     */
    open suspend fun restoreReaderPosition(threadId: String, responseNo: Int, updatedAt: Long): Boolean {
        require(responseNo > 0 && updatedAt >= 0L)
        val thread = findThreadIdentity(threadId) ?: return false
        val current = getReaderPosition(threadId)
        if (current != null && current.updatedAt >= updatedAt) {
            return false
        }
        upsertReaderPosition(V2ThreadReaderPositionEntity(thread.threadKey, responseNo, updatedAt))
        return true
    }

    /**
     * Each thread is validated and written in list order. An exception from any check stops
     * processing of the remaining threads in the list.
     */
    open suspend fun upsertThreads(threads: List<ThreadEntity>, preserveListPlacement: Boolean = false) {
        for (thread in threads) {
            // A thread whose boardId is the aggregate news source is refused outright.
            check(!NewsAggregateSource.matches(thread.boardId)) {
                "ニュース速報の掲載先をスレッドの所属板として保存することはできません。"
            }
            // URLs that do not parse, or that parse without a board ID, skip this consistency
            // check. Only a parsed board or thread ID that disagrees with the entity throws.
            val parsed = SourceRoute.parse(thread.sourceUrl)
            if (parsed?.boardId != null &&
                (parsed.boardId != thread.boardId || parsed.threadId != thread.threadId)
            ) {
                throw IllegalStateException("スレッドURLの板情報が保存対象と一致しません。")
            }
            // A thread whose board is unknown is skipped silently; it is neither stored nor
            // reported.
            val board = findBoardIdentity(thread.boardId) ?: continue
            val existing = findThreadIdentity(thread.threadId)
            check(existing == null || existing.boardKey == board.boardKey) {
                "Thread source ID collision: " + thread.threadId + " belongs to another board"
            }
            // Positional arguments: a threadKey of 0 marks a new row. An existing row keeps its
            // key and original boardKey, and the source is always the fixed "bakusai" value.
            val identity = V2ThreadEntity(
                existing?.threadKey ?: 0L,
                existing?.boardKey ?: board.boardKey,
                "bakusai",
                thread.threadId,
                thread.title,
                thread.createdAtRaw,
                thread.lastUpdatedAtRaw,
                thread.lastResponseNo,
                thread.totalResponses,
                thread.viewCount,
                thread.lastFetchedAt,
                thread.lastUpdatedAt,
                thread.seriesKey,
                thread.storageTier,
                thread.ngEvaluatedVersion,
            )
            val insertedKey = upsertThreadIdentity(identity)
            val stored = findThreadIdentity(thread.threadId) ?: continue
            // A positive key from the upsert is used; zero or negative results fall back to the
            // key of the row read back.
            val threadKey = insertedKey.takeIf { it > 0L } ?: stored.threadKey
            // The route must resolve to exactly one board route (see resolveBoardRoute), or
            // IllegalStateException is thrown.
            val keys = checkNotNull(resolveBoardRoute(stored.boardKey, thread.sourceUrl)) {
                "Thread " + thread.threadId + " has no unambiguous board route"
            }
            val existingRoute = findThreadRoute(threadKey, keys.boardRouteKey)
            // When preserving placement, keep the stored page/order instead of the incoming one.
            val lastSeenAt = if (preserveListPlacement && existingRoute?.threadListPage != null) {
                existingRoute.lastSeenAt
            } else {
                thread.lastFetchedAt ?: System.currentTimeMillis()
            }
            // With preserveListPlacement and no existing route, the page and order written are
            // both null.
            upsertThreadRoute(
                V2ThreadRouteEntity(
                    existingRoute?.threadRouteKey ?: 0L,
                    threadKey,
                    stored.boardKey,
                    keys.boardRouteKey,
                    thread.sourceUrl,
                    if (preserveListPlacement) existingRoute?.threadListPage else thread.threadListPage,
                    if (preserveListPlacement) existingRoute?.threadListOrder else thread.threadListOrder,
                    lastSeenAt,
                )
            )
            // The route is read back to get its threadRouteKey, which the favorite context needs.
            val route = findThreadRoute(threadKey, keys.boardRouteKey) ?: continue
            // Previous and next links are written on every upsert. A null or blank target ID
            // deletes the stored link of that relation type.
            upsertThreadLink(
                threadKey,
                "previous",
                thread.previousThreadId,
                thread.previousThreadTitle,
                thread.previousThreadUrl,
            )
            upsertThreadLink(threadKey, "next", thread.nextThreadId, thread.nextThreadTitle, thread.nextThreadUrl)
            // Only adds a favorite; a thread arriving with isFavorite false never removes an
            // existing favorite here.
            if (thread.isFavorite && getFavoriteThread(threadKey) == null) {
                ensureFavorite(
                    RuntimeFavoriteContext(threadKey, stored.boardKey, route.threadRouteKey, keys.boardRouteKey),
                    thread.favoriteAddedAt ?: System.currentTimeMillis(),
                )
            }
        }
    }

    /**
     * Clears both the route placement and the list entries of the page, so the two stay consistent
     * for that board route.
     */
    open suspend fun clearThreadListPlacementForRoutePage(boardRouteKey: Long, page: Int) {
        clearThreadRoutePlacementForRoutePage(boardRouteKey, page)
        clearListEntriesForPage(boardRouteKey, page)
    }

    /**
     * Same as above, except that the listed thread IDs keep their placement and entries on that
     * page.
     */
    open suspend fun clearThreadListPlacementForRoutePageNotIn(
        boardRouteKey: Long,
        page: Int,
        threadIds: List<String>,
    ) {
        clearThreadRoutePlacementForRoutePageNotIn(boardRouteKey, page, threadIds)
        clearListEntriesForPageNotIn(boardRouteKey, page, threadIds)
    }

    open suspend fun saveCrossBoardListEntry(
        listBoardRouteKey: Long,
        threadId: String,
        threadRouteKey: Long,
        page: Int,
        order: Int?,
        seenAt: Long,
    ) {
        // requireNotNull throws IllegalArgumentException for an unknown thread. threadRouteKey is
        // stored as passed, without checking that it belongs to this thread.
        val thread = requireNotNull(findThreadIdentity(threadId))
        upsertListEntry(V2ThreadListEntry(listBoardRouteKey, thread.threadKey, threadRouteKey, page, order, seenAt))
    }

    /**
     * Null when the subclass finds no favorite context for the thread.
     */
    suspend fun getPreferredThreadRouteKey(threadId: String): Long? =
        favoriteContext(threadId)?.threadRouteKey

    /**
     * Delegates with no preferred route, so only the general favorite context is used.
     */
    open suspend fun updateThreadFavoriteState(threadId: String, isFavorite: Boolean, favoriteAddedAt: Long?) {
        updateThreadFavoriteState(threadId, isFavorite, favoriteAddedAt, null)
    }

    open suspend fun updateThreadFavoriteState(
        threadId: String,
        isFavorite: Boolean,
        favoriteAddedAt: Long?,
        preferredThreadRouteKey: Long?,
    ) {
        // The route-specific context is tried first, then the general one. If neither exists the
        // call does nothing, even when removing a favorite.
        val context = preferredThreadRouteKey?.let { favoriteContextByRoute(threadId, it) }
            ?: favoriteContext(threadId)
            ?: return
        if (!isFavorite) {
            // Removal is by threadKey alone, so it removes the favorite whichever route it was
            // saved under.
            deleteFavoriteThread(context.threadKey)
            return
        }
        ensureFavorite(context, favoriteAddedAt ?: System.currentTimeMillis())
    }

    /**
     * Rebinds a favorite to the route matching sourceUrl. Each of the three lookups must succeed
     * or IllegalStateException is thrown; no thread, board route or thread route is created here.
     */
    open suspend fun restoreFavoriteThreadRoute(threadId: String, sourceUrl: String, addedAt: Long) {
        val thread = checkNotNull(findThreadIdentity(threadId)) { "Favorite thread does not exist: $threadId" }
        val keys = checkNotNull(resolveBoardRoute(thread.boardKey, sourceUrl)) {
            "Favorite thread $threadId has no unambiguous board route"
        }
        val route = checkNotNull(findThreadRoute(thread.threadKey, keys.boardRouteKey)) {
            "Favorite thread route does not exist: $threadId"
        }
        ensureFavorite(
            RuntimeFavoriteContext(thread.threadKey, thread.boardKey, route.threadRouteKey, keys.boardRouteKey),
            addedAt,
        )
    }

    open suspend fun upsertResponses(responses: List<ResponseEntity>) {
        // Responses are grouped per thread, so insertResponses is called once per thread with only
        // that thread's rows.
        for ((threadId, threadResponses) in responses.groupBy { it.threadId }) {
            // Responses for threads that have no stored identity are dropped without error.
            val thread = findThreadIdentity(threadId) ?: continue
            insertResponses(
                threadResponses.map { response ->
                    V2ResponseEntity(
                        thread.threadKey,
                        response.responseNo,
                        response.author,
                        response.postedAtRaw,
                        response.bodyRaw,
                        response.bodyNormalized,
                        response.isDeleted,
                        response.sourcePage,
                        response.hiddenByNg,
                    )
                }
            )
        }
    }

    open suspend fun upsertResponseAnchors(anchors: List<ResponseAnchorEntity>) {
        // Same grouping and silent skip as upsertResponses, applied to anchors.
        for ((threadId, threadAnchors) in anchors.groupBy { it.threadId }) {
            val thread = findThreadIdentity(threadId) ?: continue
            insertAnchors(
                threadAnchors.map { anchor ->
                    V2ResponseAnchorEntity(
                        thread.threadKey,
                        anchor.sourceResponseNo,
                        anchor.targetResponseNo,
                        anchor.anchorText,
                    )
                }
            )
        }
    }

    // Prefers the route matching the URL's category; otherwise the board's only route, if unique.
    private suspend fun resolveBoardRoute(boardKey: Long, sourceUrl: String): RuntimeRouteKeys? {
        // When the URL has no category, or the category matches no route, the fallback returns
        // null if the board has zero or several routes. Callers then throw via checkNotNull.
        val route = SourceRoute.parse(sourceUrl)
        if (route?.categoryId != null) {
            val keys = findBoardRouteBySource(boardKey, route.acode, route.ctrid, route.categoryId)
            if (keys != null) {
                return keys
            }
        }
        return getBoardRoutes(boardKey).singleOrNull()
    }

    /**
     * Stores the link by relation type, keeping the target ID, title and URL as given.
     */
    private suspend fun upsertThreadLink(
        ownerThreadKey: Long,
        relationType: String,
        targetThreadId: String?,
        targetTitle: String?,
        targetUrl: String?,
    ) {
        if (targetThreadId.isNullOrBlank()) {
            deleteThreadLink(ownerThreadKey, relationType)
            return
        }
        // findTargetThreadKey can return null when the target thread is not stored; the link is
        // still written with its textual target ID.
        writeThreadLink(
            V2ThreadLinkEntity(
                ownerThreadKey,
                relationType,
                findTargetThreadKey(targetThreadId),
                targetThreadId,
                targetTitle,
                targetUrl,
            )
        )
    }

    /**
     * Creates the board's group assignment on the board's first favorite, choosing the first group
     * that firstGroupWithCapacity(100) returns. Throws when no group is returned.
     */
    private suspend fun ensureFavorite(context: RuntimeFavoriteContext, addedAt: Long) {
        val existing = getFavoriteThread(context.threadKey)
        val assignment = getBoardAssignment(context.boardKey) ?: run {
            val group = checkNotNull(firstGroupWithCapacity(100)) { "お気に入りグループの上限に達しています" }
            V2FavoriteThreadGroupBoardEntity(
                context.boardKey,
                group.favoriteGroupKey,
                context.boardRouteKey,
                addedAt,
            ).also { insertBoardAssignment(it) }
        }
        // The per-group limit is checked only for new favorites. For example, a group already
        // holding MAX_THREADS_PER_GROUP threads rejects a new one but accepts an update of an
        // existing one.
        if (existing == null) {
            check(countFavoriteThreadsInGroup(assignment.favoriteGroupKey) < FavoriteGroupConstraints.MAX_THREADS_PER_GROUP) {
                "お気に入りグループの上限に達しています"
            }
        }
        // For an existing favorite this overwrites its route key and addedAt with the values
        // passed in.
        upsertFavoriteThread(V2FavoriteThreadEntity(context.threadKey, context.threadRouteKey, addedAt))
    }

    abstract suspend fun applyDuplicateNgHiddenForThread(
        threadId: String,
        hiddenFlag: Int,
        minBodyLength: Int,
        minDuplicateCount: Int,
    ): Int

    abstract suspend fun applyNgHiddenForThread(threadId: String, hiddenFlag: Int): Int

    protected abstract suspend fun clearListEntriesForPage(boardRouteKey: Long, page: Int)

    protected abstract suspend fun clearListEntriesForPageNotIn(boardRouteKey: Long, page: Int, threadIds: List<String>)

    abstract suspend fun clearNgHiddenForThread(threadId: String)

    /**
     * Board-ID variant of the placement clears. The route-keyed pair below is the one used by the
     * two clearThreadListPlacementForRoutePage methods above.
     */
    abstract suspend fun clearThreadListPlacementForPage(boardId: String, page: Int)

    abstract suspend fun clearThreadListPlacementForPageNotIn(boardId: String, page: Int, threadIds: List<String>)

    protected abstract suspend fun clearThreadRoutePlacementForRoutePage(boardRouteKey: Long, page: Int)

    protected abstract suspend fun clearThreadRoutePlacementForRoutePageNotIn(
        boardRouteKey: Long,
        page: Int,
        threadIds: List<String>,
    )

    abstract suspend fun countExistingResponses(threadId: String, responseNos: List<Int>): Int

    abstract suspend fun countFavoriteThreads(): Int

    protected abstract suspend fun countFavoriteThreadsInGroup(groupKey: Long): Int

    abstract suspend fun countResponses(threadId: String): Int

    abstract suspend fun countThreads(boardId: String, page: Int): Int

    abstract suspend fun countThreadsByRoute(boardRouteKey: Long, page: Int): Int

    abstract suspend fun deleteAnchorsBySourceNumbers(threadId: String, responseNos: List<Int>)

    abstract suspend fun deleteAnchorsForThread(threadId: String)

    abstract suspend fun deleteAnchorsForThreads(threadIds: List<String>)

    /**
     * Called by updateThreadFavoriteState when unfavoriting; it takes the threadKey, not the
     * string ID.
     */
    protected abstract suspend fun deleteFavoriteThread(threadKey: Long)

    abstract suspend fun deleteHistoryThreads(threadIds: List<String>)

    abstract suspend fun deleteReaderPositionsForThreads(threadIds: List<String>)

    abstract suspend fun deleteResponseBoundariesForThreads(threadIds: List<String>)

    abstract suspend fun deleteResponsesByNumbers(threadId: String, responseNos: List<Int>)

    abstract suspend fun deleteResponsesForThread(threadId: String)

    abstract suspend fun deleteResponsesForThreads(threadIds: List<String>)

    abstract suspend fun deleteThread(threadId: String)

    protected abstract suspend fun deleteThreadLink(threadKey: Long, relationType: String)

    /**
     * Source of the general context used by getPreferredThreadRouteKey and
     * updateThreadFavoriteState; a null result makes both do nothing.
     */
    protected abstract suspend fun favoriteContext(threadId: String): RuntimeFavoriteContext?

    protected abstract suspend fun favoriteContextByRoute(threadId: String, threadRouteKey: Long): RuntimeFavoriteContext?

    protected abstract suspend fun findBoardIdentity(boardId: String): RuntimeBoardIdentity?

    protected abstract suspend fun findBoardRouteBySource(
        boardKey: Long,
        acode: String,
        ctrid: String,
        categoryId: String,
    ): RuntimeRouteKeys?

    protected abstract suspend fun findTargetThreadKey(threadId: String): Long?

    protected abstract suspend fun findThreadIdentity(threadId: String): V2ThreadEntity?

    protected abstract suspend fun findThreadRoute(threadKey: Long, boardRouteKey: Long): V2ThreadRouteEntity?

    protected abstract suspend fun firstGroupWithCapacity(capacity: Int): V2FavoriteThreadGroupEntity?

    abstract suspend fun getAnchorsSnapshot(threadId: String): List<ResponseAnchorRow>

    /**
     * A null result makes ensureFavorite create and insert a new board assignment.
     */
    protected abstract suspend fun getBoardAssignment(boardKey: Long): V2FavoriteThreadGroupBoardEntity?

    protected abstract suspend fun getBoardRoutes(boardKey: Long): List<RuntimeRouteKeys>

    abstract suspend fun getFavoriteBoardIds(groupKey: Long): List<String>

    abstract suspend fun getFavoriteBoardIds(): List<String>

    /**
     * A null result means the thread is not yet a favorite. upsertThreads and ensureFavorite both
     * branch on it.
     */
    protected abstract suspend fun getFavoriteThread(threadKey: Long): V2FavoriteThreadEntity?

    abstract suspend fun getFavoriteThreadBackups(): List<FavoriteThreadBackupRow>

    abstract suspend fun getFavoriteThreadIds(): List<String>

    abstract suspend fun getFavoriteThreadStates(threadIds: List<String>): List<FavoriteThreadStateEntity>

    abstract suspend fun getMaxResponseNo(threadId: String): Int

    /**
     * Read by saveReaderPosition and restoreReaderPosition to compare against the stored response
     * number and timestamp.
     */
    abstract suspend fun getReaderPosition(threadId: String): V2ThreadReaderPositionEntity?

    abstract suspend fun getResponseNumbersSnapshot(threadId: String): List<Int>

    abstract suspend fun getResponsePruneCandidates(): List<ResponsePruneCandidateRow>

    abstract suspend fun getResponsesSnapshot(threadId: String): List<ResponseRow>

    /**
     * Projects the responses snapshot down to response number, normalized body and deletion flag.
     */
    open suspend fun getNgResponseBodies(threadId: String): List<NgResponseBody> =
        getResponsesSnapshot(threadId).map { NgResponseBody(it.responseNo, it.bodyNormalized, it.isDeleted) }

    abstract suspend fun getSiblingThreadRouteKey(sourceThreadRouteKey: Long, targetThreadId: String): Long?

    abstract suspend fun getThread(threadId: String): ThreadEntity?

    abstract suspend fun getThreadHistory(threadId: String): ThreadHistoryEntity?

    abstract suspend fun getThreadListLastFetchedAt(boardId: String, page: Int): Long?

    abstract suspend fun getThreadListLastFetchedAtByRoute(boardRouteKey: Long, page: Int): Long?

    abstract suspend fun getThreadRouteKey(threadId: String, boardRouteKey: Long): Long?

    protected abstract suspend fun insertAnchors(anchors: List<V2ResponseAnchorEntity>)

    /**
     * Called only after getBoardAssignment returned null for the board.
     */
    protected abstract suspend fun insertBoardAssignment(assignment: V2FavoriteThreadGroupBoardEntity)

    /**
     * Receives one thread's batch at a time, with the threadKey already resolved.
     */
    protected abstract suspend fun insertResponses(responses: List<V2ResponseEntity>)

    abstract suspend fun mergeCrossBoardListEntries(oldThreadId: String, newThreadId: String)

    abstract fun observeAnchors(threadId: String): Flow<List<ResponseAnchorRow>>

    abstract fun observeFavoriteThreads(): Flow<List<FavoriteThreadRow>>

    abstract fun observeHistoryPageInfo(): Flow<HistoryPageRow?>

    abstract fun observeHistoryThreads(limit: Int, offset: Int): Flow<List<HistoryThreadRow>>

    abstract fun observeResponseCount(threadId: String): Flow<Int>

    abstract fun observeResponses(threadId: String): Flow<List<ResponseRow>>

    abstract fun observeThreadMeta(threadId: String): Flow<ThreadMetaRow?>

    abstract fun observeThreads(boardId: String, page: Int): Flow<List<ThreadRow>>

    abstract fun observeThreadsByRoute(boardRouteKey: Long, page: Int): Flow<List<ThreadRow>>

    abstract suspend fun retainEarlierFavoriteAddedAt(threadId: String, addedAt: Long)

    abstract suspend fun threadCount(): Int

    abstract suspend fun updateNextThreadReferences(oldThreadId: String, newThreadId: String)

    abstract suspend fun updatePreviousThreadReferences(oldThreadId: String, newThreadId: String)

    abstract suspend fun updateThreadNgEvaluatedVersion(threadId: String, version: Long)

    protected abstract suspend fun upsertFavoriteThread(favorite: V2FavoriteThreadEntity)

    /**
     * Public, and also called by saveCrossBoardListEntry once the thread key is resolved.
     */
    abstract suspend fun upsertListEntry(entry: V2ThreadListEntry)

    /**
     * Reached only through saveReaderPosition or restoreReaderPosition, after the timestamp
     * checks.
     */
    protected abstract suspend fun upsertReaderPosition(position: V2ThreadReaderPositionEntity)

    /**
     * The returned key is used by upsertThreads only when positive; ensureSearchThreadReference
     * ignores it.
     */
    protected abstract suspend fun upsertThreadIdentity(thread: V2ThreadEntity): Long

    /**
     * Callers read the route back with findThreadRoute after this write instead of relying on a
     * returned key.
     */
    protected abstract suspend fun upsertThreadRoute(route: V2ThreadRouteEntity)

    /**
     * Called only for non-blank target IDs; blank targets go to deleteThreadLink instead.
     */
    protected abstract suspend fun writeThreadLink(link: V2ThreadLinkEntity)
}
