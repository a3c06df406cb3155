package jp.zalvavo.core.repository

import androidx.room.withTransaction
import jp.zalvavo.core.database.FavoriteThreadStateEntity
import jp.zalvavo.core.database.ResponseAnchorEntity
import jp.zalvavo.core.database.ResponseAnchorRow
import jp.zalvavo.core.database.ResponseEntity
import jp.zalvavo.core.database.ResponseRow
import jp.zalvavo.core.database.ThreadEntity
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.debug.classifyDebugHtml
import jp.zalvavo.core.debug.debugSnippet
import jp.zalvavo.core.debug.extractDebugTitle
import jp.zalvavo.core.network.HtmlFetcher
import jp.zalvavo.core.network.HtmlPage

class ThreadRepository(
    private val database: V2Database,
    private val fetcher: HtmlFetcher,
    private val debugEventSink: DebugEventSink
) {
    private suspend fun migrateThreadRecords(
        canonicalMove: VerifiedBoardMove?,
        oldThreadId: String,
        newThreadId: String,
        canonicalUrl: String,
        requestedUrl: String,
        effectiveUrl: String
    ) {
        if (oldThreadId == newThreadId) return
        // Pending reader-position and response-mark writes are awaited before the transaction, so
        // the old rows read below already include them.
        awaitReaderPositionWrites()
        awaitResponseMarkWrites()
        database.withTransaction {
            val expectedBoardId = canonicalMove?.boardId
            val oldThread = threadDao.getThreadGraph(oldThreadId)
            val newThread = threadDao.getThreadGraph(newThreadId)
            val now = System.currentTimeMillis()
            // A non-null relation ID marks the history row's continuity as confirmed at openedAt;
            // a null one sets CONTINUITY_LINK_EMPTY.
            val mergedRelationId = newThread?.thread?.previousThreadId ?: oldThread?.thread?.previousThreadId
                .takeIf { it != null && it != oldThreadId && it != newThreadId }
            // When the old thread row is missing but the new one exists, a placeholder old row
            // ("Thread <id>") is merged in. Real values from the new row then win, and the
            // placeholder title never replaces a real one. Nothing else is moved in that case.
            if (oldThread == null) {
                if (newThread != null) {
                    check(expectedBoardId == null || newThread.thread.boardId == expectedBoardId) {
                        "Thread ID is already associated with another board"
                    }
                    val repairedThread = mergeThreadEntities(
                        oldThread = ThreadEntity(
                            threadId = oldThreadId,
                            boardId = expectedBoardId ?: newThread.thread.boardId,
                            title = "Thread $oldThreadId",
                            canonicalUrl = requestedUrl,
                            threadListPage = null,
                            threadListOrder = newThread.thread.threadListOrder,
                            createdAtRaw = null,
                            lastUpdatedAtRaw = null,
                            lastResponseNo = null,
                            totalResponses = null,
                            viewCount = null,
                            lastFetchedAt = now,
                            lastUpdatedAt = 0,
                        ),
                        newThread = newThread.thread,
                        newThreadId = newThreadId,
                        canonicalUrl = canonicalUrl,
                        now = now
                    )
                    threadDao.upsertThread(repairedThread)
                    return@withTransaction
                }

                // With neither row present, a bare row is created, and only a verified move can
                // supply its board. Without one, error() aborts the transaction.
                threadDao.insertThread(
                    ThreadEntity(
                        threadId = newThreadId,
                        boardId = expectedBoardId ?: error("migrated board is missing"),
                        title = "Thread $newThreadId",
                        canonicalUrl = canonicalUrl,
                        threadListPage = null,
                        threadListOrder = null,
                        createdAtRaw = null,
                        lastUpdatedAtRaw = null,
                        lastResponseNo = null,
                        totalResponses = null,
                        viewCount = null,
                        lastFetchedAt = now,
                        lastUpdatedAt = 0
                    )
                )
                return@withTransaction
            }

            // With a verified move the old thread must already be on that board. Without one, an
            // existing new thread must share the old thread's board.
            check(expectedBoardId == null || oldThread.thread.boardId == expectedBoardId) {
                "Thread migration crossed a board boundary"
            }
            check(expectedBoardId != null || newThread == null || newThread.thread.boardId == oldThread.thread.boardId) {
                "Thread redirect crossed a board boundary"
            }
            val mergedThread = mergeThreadEntities(
                oldThread = oldThread.thread,
                newThread = newThread?.thread,
                newThreadId = newThreadId,
                canonicalUrl = canonicalUrl,
                now = now
            )
            threadDao.upsertThread(mergedThread)

            threadDao.upsertResponses(
                mergeResponseRows(
                    oldRows = oldThread.responses,
                    newRows = newThread?.responses.orEmpty(),
                    newThreadId = newThreadId
                )
            )
            threadDao.upsertAnchors(
                mergeAnchorRows(
                    oldRows = oldThread.anchors,
                    newRows = newThread?.anchors.orEmpty(),
                    newThreadId = newThreadId
                )
            )

            val mergedState = mergeFavoriteThreadStates(
                oldState = oldThread.favoriteState,
                newState = newThread?.favoriteState,
                newThreadId = newThreadId,
                now = now
            )
            if (mergedState != null) threadDao.upsertFavoriteState(mergedState)
            // Runs even when there is no merged state, because the state now lives, if at all,
            // under the new ID.
            threadDao.deleteFavoriteThreadState(oldThreadId)
            if (oldThread.topics.isNotEmpty() || newThread?.topics?.isNotEmpty() == true) {
                check(expectedBoardId != null) { "Topic migration needs a board ID" }
                // Old topics come first and distinctBy keeps the first name, so order is
                // renumbered. Example: old [a, b] and new [b, c] give a=0, b=1, c=2.
                val mergedTopics = (oldThread.topics + newThread?.topics.orEmpty())
                    .distinctBy { it.topic.name }
                    .mapIndexed { index, topicRow ->
                        ThreadTopicEntity(newThreadId, boardId = expectedBoardId, topic = topicRow.topic.name, sortOrder = index)
                    }
                threadDao.replaceTopics(newThreadId, mergedTopics)
            }
            // Tabs match by old ID or by either URL. A tab without a board takes the move's board,
            // and one on another board aborts.
            val currentTabs = database.v2().listOpenTabs()
                .filter { it.canonicalThreadId == oldThreadId || it.originalUrl == requestedUrl || it.originalUrl == effectiveUrl }
            currentTabs.forEach { tab ->
                check(expectedBoardId == null || tab.boardId == null || tab.boardId == expectedBoardId) { "Tab board changed during thread migration" }
                database.v2().upsertTab(tab.copy(canonicalThreadId = newThreadId, boardId = tab.boardId ?: expectedBoardId, canonicalUrl = canonicalUrl))
            }
            // Exactly one history row must exist for the old ID; any other count rolls back the
            // migration.
            check(threadDao.deleteHistory(oldThreadId) == 1) { "Old open history is missing" }
            // Without a verified move, earlier aliases of the old ID are dropped before the new
            // set is written.
            if (expectedBoardId == null) database.v2().deleteAliases(oldThreadId)
            database.v2().upsertAlias(ThreadIdAliasEntity("legacy", oldThreadId, newThreadId, expectedBoardId, now))
            database.v2().upsertAlias(ThreadIdAliasEntity("canonical", oldThreadId, newThreadId, expectedBoardId, now))
            // Blank URLs get no alias row.
            if (requestedUrl.isNotBlank()) database.v2().upsertAlias(ThreadIdAliasEntity("original_url", requestedUrl, newThreadId, expectedBoardId, now))
            if (effectiveUrl.isNotBlank()) database.v2().upsertAlias(ThreadIdAliasEntity("redirected_url", effectiveUrl, newThreadId, expectedBoardId, now))
            val formerCanonicalHistory = database.v2().listOpenHistory().filter { history ->
                history.threadId != newThreadId && (
                    history.canonicalThreadId == oldThreadId || history.originalUrl == requestedUrl || history.originalUrl == effectiveUrl
                )
            }
            formerCanonicalHistory.forEach { history ->
                check(expectedBoardId == null || history.boardId == null || history.boardId == expectedBoardId) { "History board changed during migration" }
                database.v2().upsertOpenHistory(history.copy(threadId = newThreadId, boardId = history.boardId ?: expectedBoardId))
            }
            // Picks the history row being migrated. First choice is the only former row matching
            // the requested or canonical URL. Failing that, the single former row when none of
            // them match. Otherwise the open history for the board, which throws if there is no
            // verified board. singleOrNull gives null when several rows match, so ambiguity falls
            // through to the next choice.
            val currentHistory = formerCanonicalHistory.singleOrNull { it.originalUrl == requestedUrl || it.canonicalUrl == canonicalUrl }
                ?: formerCanonicalHistory.singleOrNull { history ->
                    formerCanonicalHistory.none { it.originalUrl == requestedUrl || it.canonicalUrl == canonicalUrl }
                }
                ?: database.v2().getOpenHistoryByBoard(expectedBoardId ?: error("migration board is missing"))
            // A null or foreign row fails here and rolls back the whole transaction, so the
            // fallbacks on the next two lines only apply to a row already owned by the old thread.
            check(currentHistory?.threadId == oldThreadId) { "Thread migration captured conflicting open history state" }
            val openedAt = currentHistory?.openedAt ?: now
            val openSequence = currentHistory?.openSequence ?: now
            val currentScope = OpenScope(null, 0L)
            val historyRow = ThreadHistoryEntity(
                threadId = newThreadId,
                lastOpenedAt = openedAt,
                lastReadResponseNo = mergedState?.lastReadResponseNo,
                openedAt = openedAt,
                url = canonicalUrl.ifBlank { requestedUrl },
                openSequence = openSequence,
                lastViewedAt = openedAt,
                lastVisibleAt = Long.MIN_VALUE,
                boardId = expectedBoardId,
                categoryName = null,
                title = newThread?.thread?.title.takeUnless { it.isNullOrBlank() } ?: oldThread.thread.title,
                mruSequence = continueMruSequence(currentScope),
                confirmedPageTopResponseNo = mergedState?.lastReadResponseNo,
                confirmedPageBottomResponseNo = mergedState?.lastReadResponseNo,
                dataUpdatedAt = openedAt,
                readerUpdatedAt = openedAt,
                originalUrl = requestedUrl,
                canonicalUrl = canonicalUrl,
                canonicalThreadId = newThreadId,
                continuityLinkState = if (mergedRelationId != null) null else CONTINUITY_LINK_EMPTY,
                continuityConfirmedAt = if (mergedRelationId != null) openedAt else null,
                continuityDestination = null,
                localSequence = continueLocalSequence(currentScope)
            )
            threadDao.upsertHistory(historyRow)
            database.v2().addLocalOpenScopedChanges(
                LocalOpenDataSet(threads = setOf(newThreadId), history = setOf(newThreadId)),
                localSequence = historyRow.localSequence,
                now = now
            )
            if (expectedBoardId == null) {
                // The legacy path also requires exactly one open-history row for the old ID.
                check(database.v2().deleteOpenHistory(oldThreadId) == 1) { "Legacy open history is missing" }
            }
            // Only flagged when no new thread row existed before, since the row was built from the
            // old one.
            if (newThread == null) database.v2().markOpenDataChanged(DataSet.THREADS.name, newThreadId, ChangeReason.LOCAL_USER_ACTION.name, now = now)
        }
        // Called after the transaction returns, so it does not run when the migration throws.
        publishReaderIdentity(oldThreadId, newThreadId)
    }

    private fun mergeThreadEntities(
        oldThread: ThreadEntity,
        newThread: ThreadEntity?,
        newThreadId: String,
        canonicalUrl: String,
        now: Long
    ): ThreadEntity {
        // The new row is the base when present; otherwise the old row is renamed to the new ID.
        val base = newThread ?: oldThread.copy(threadId = newThreadId)
        val earliestFavoriteAt = listOfNotNull(oldThread.favoriteAddedAt, newThread?.favoriteAddedAt).minOrNull()
        // A real title beats a placeholder; the new title wins when both or neither are
        // placeholders.
        val title = when {
            newThread == null -> oldThread.title
            !newThread.title.isThreadTitlePlaceholder() -> newThread.title
            !oldThread.title.isThreadTitlePlaceholder() -> oldThread.title
            else -> newThread.title
        }
        // Counters and timestamps take the larger side, and lastFetchedAt is never earlier than
        // now.
        return base.copy(
            boardId = newThread?.boardId ?: oldThread.boardId,
            title = title,
            canonicalUrl = canonicalUrl,
            threadListPage = newThread?.threadListPage ?: oldThread.threadListPage,
            threadListOrder = newThread?.threadListOrder ?: oldThread.threadListOrder,
            createdAtRaw = newThread?.createdAtRaw ?: oldThread.createdAtRaw,
            lastUpdatedAtRaw = newThread?.lastUpdatedAtRaw ?: oldThread.lastUpdatedAtRaw,
            lastResponseNo = maxNullable(newThread?.lastResponseNo, oldThread.lastResponseNo),
            totalResponses = maxNullable(newThread?.totalResponses, oldThread.totalResponses),
            viewCount = maxNullable(newThread?.viewCount, oldThread.viewCount),
            lastFetchedAt = maxOfNullable(maxNullable(newThread?.lastFetchedAt, oldThread.lastFetchedAt), now),
            lastUpdatedAt = maxNullable(newThread?.lastUpdatedAt, oldThread.lastUpdatedAt),
            previousThreadId = (newThread?.previousThreadId ?: oldThread.previousThreadId)
                .takeIf { it != null && it != oldThread.threadId && it != newThreadId },
            previousThreadTitle = newThread?.previousThreadTitle ?: oldThread.previousThreadTitle,
            previousThreadUrl = newThread?.previousThreadUrl ?: oldThread.previousThreadUrl,
            nextThreadId = (newThread?.nextThreadId ?: oldThread.nextThreadId)
                .takeIf { it != null && it != oldThread.threadId && it != newThreadId },
            nextThreadTitle = newThread?.nextThreadTitle ?: oldThread.nextThreadTitle,
            nextThreadUrl = newThread?.nextThreadUrl ?: oldThread.nextThreadUrl,
            seriesKey = newThread?.seriesKey ?: oldThread.seriesKey,
            isFavorite = oldThread.isFavorite || newThread?.isFavorite == true,
            favoriteAddedAt = earliestFavoriteAt,
            storageTier = if (oldThread.storageTier == "active" || newThread?.storageTier == "active") "active" else base.storageTier,
            ngEvaluatedVersion = minOf(oldThread.ngEvaluatedVersion, newThread?.ngEvaluatedVersion ?: oldThread.ngEvaluatedVersion)
        )
    }

    private fun mergeResponseRows(
        oldRows: List<ResponseRow>,
        newRows: List<ResponseRow>,
        newThreadId: String
    ): List<ResponseEntity> {
        // New rows win, except where a deleted new row can be replaced by a live old one.
        val byNumber = linkedMapOf<Int, ResponseRow>()
        newRows.forEach { byNumber[it.responseNo] = it }
        oldRows.forEach { old ->
            val current = byNumber[old.responseNo]
            // Example: new #5 deleted and old #5 live keeps the old row. Old rows also fill
            // numbers absent from the new side.
            if (current == null || (current.isDeleted && !old.isDeleted)) byNumber[old.responseNo] = old
        }
        // Output is ordered by response number regardless of which side supplied each row.
        return byNumber.values.sortedBy { it.responseNo }.map {
            ResponseEntity(
                threadId = newThreadId,
                responseNo = it.responseNo,
                authorName = it.author,
                createdAtRaw = it.postedAtRaw,
                body = it.bodyRaw,
                bodyNormalized = it.bodyNormalized,
                isDeletedInSource = it.isDeleted,
                firstSeenPage = it.sourcePage,
                hiddenByNgFlags = it.hiddenByNgFlags
            )
        }
    }

    private fun mergeAnchorRows(
        oldRows: List<ResponseAnchorRow>,
        newRows: List<ResponseAnchorRow>,
        newThreadId: String
    ): List<ResponseAnchorEntity> {
        // New anchors take precedence over old ones with the same source and target.
        return (newRows + oldRows)
            .distinctBy { it.sourceResponseNo to it.targetResponseNo }
            .map {
                ResponseAnchorEntity(
                    threadId = newThreadId,
                    sourceResponseNo = it.sourceResponseNo,
                    targetResponseNo = it.targetResponseNo,
                    anchorText = it.anchorText
                )
            }
    }

    private fun mergeFavoriteThreadStates(
        oldState: FavoriteThreadStateEntity?,
        newState: FavoriteThreadStateEntity?,
        newThreadId: String,
        now: Long
    ): FavoriteThreadStateEntity? {
        // A missing side counts as 0 below. Example: old read 10 / known 12 and new read 8 / known
        // 15 give read 10, known 15, unreadCount 5.
        if (oldState == null && newState == null) return null
        val lastReadResponseNo = maxOf(oldState?.lastReadResponseNo ?: 0, newState?.lastReadResponseNo ?: 0)
        val lastKnownResponseNo = maxOf(oldState?.lastKnownResponseNo ?: 0, newState?.lastKnownResponseNo ?: 0)
        return FavoriteThreadStateEntity(
            threadId = newThreadId,
            lastReadResponseNo = lastReadResponseNo,
            lastKnownResponseNo = lastKnownResponseNo,
            hasUnread = lastKnownResponseNo > lastReadResponseNo,
            unreadCount = (lastKnownResponseNo - lastReadResponseNo).coerceAtLeast(0),
            updatedAt = maxNullable(oldState?.updatedAt, newState?.updatedAt) ?: now
        )
    }

    /**
     * Returns null only when both inputs are null.
     */
    private fun maxNullable(left: Int?, right: Int?): Int? = listOfNotNull(left, right).maxOrNull()

    private fun maxNullable(left: Long?, right: Long?): Long? = listOfNotNull(left, right).maxOrNull()

    /**
     * A null left yields right.
     */
    private fun maxOfNullable(left: Long?, right: Long): Long = maxOf(left ?: Long.MIN_VALUE, right)

    private suspend fun fetchThreadPage(
        threadId: String,
        url: String,
        referer: String?
    ): HtmlPage {
        val page = fetcher.fetch(url, referer)
        val bodyClass = classifyDebugHtml(page.body)
        // Details are recorded only while the debug sink is enabled, before rejectReaderAccess
        // handles the rejection.
        if (page.statusCode == 699) {
            if (debugEventSink.isEnabled) {
                debugEventSink.record(
                    "thread_detail_access_rejected_status",
                    mapOf(
                        "url" to url,
                        "referer" to referer,
                        "status" to page.statusCode,
                        "bodyClass" to bodyClass,
                        "title" to extractDebugTitle(page.body),
                        "bodyLength" to page.body.length,
                        "snippet" to debugSnippet(page.body)
                    )
                )
            }
            rejectReaderAccess(threadId)
        }
        // Pages not classified as access-blocked are returned unchanged.
        if (!bodyClass.isThreadAccessBlocked()) return page
        // Without an alternate URL the blocked page is returned as fetched.
        val alternateUrl = url.alternateThreadReadUrl() ?: return page
        // The referer keeps its original value when it has no alternate form.
        val alternateReferer = referer?.alternateThreadReadUrl() ?: referer
        if (debugEventSink.isEnabled) {
            debugEventSink.record(
                "thread_detail_access_alternate_candidate",
                mapOf(
                    "url" to url,
                    "alternateUrl" to alternateUrl,
                    "referer" to referer,
                    "alternateReferer" to alternateReferer,
                    "status" to page.statusCode,
                    "bodyClass" to bodyClass,
                    "title" to extractDebugTitle(page.body)
                )
            )
        }
        // The alternate URL is only recorded for debugging; this method fetches once and returns
        // that page.
        return page
    }

}
