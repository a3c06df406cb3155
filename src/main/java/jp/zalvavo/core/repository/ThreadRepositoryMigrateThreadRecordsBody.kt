/*
 * Merges every stored record of a thread under an old id into the record under its canonical id,
 * then deletes the old id's rows. All reads happen first: both ids' thread rows, responses,
 * anchors, favorite state and history are snapshotted before anything is written. An optional
 * verified board move is checked against the canonical URL, and merged values are built from the
 * snapshots by the merge helpers. Writes then run in order: upsert the merged thread, repoint
 * cross-references, replace the new id's responses and anchors, and delete the old id's rows last.
 */
package jp.zalvavo.core.repository

internal suspend fun ThreadRepository.migrateThreadRecordsBody(
    canonicalMove: VerifiedBoardMove?,
    oldThreadId: String,
    newThreadId: String,
    canonicalUrl: String,
    requestedUrl: String,
    effectiveUrl: String
) {
    // When a move is given, boardRelocation's unchanged check runs before any row is read. With no
    // move it is skipped.
    canonicalMove?.let(boardRelocation::requireUnchanged)
    // With no old thread row there is nothing to migrate, so the function returns before any read
    // of the other tables or any write.
    val oldThread = database.threadDao().getThread(oldThreadId) ?: return
    val now = System.currentTimeMillis()
    val oldResponses = database.threadDao().getResponsesSnapshot(oldThreadId)
    val newResponses = database.threadDao().getResponsesSnapshot(newThreadId)
    val oldAnchors = database.threadDao().getAnchorsSnapshot(oldThreadId)
    val newAnchors = database.threadDao().getAnchorsSnapshot(newThreadId)
    val oldFavoriteState = database.favoriteDao().getThreadState(oldThreadId)
    val newFavoriteState = database.favoriteDao().getThreadState(newThreadId)
    val oldHistory = database.threadDao().getThreadHistory(oldThreadId)
    val newHistory = database.threadDao().getThreadHistory(newThreadId)
    val newThread = database.threadDao().getThread(newThreadId)
    // The route is the first move destination equal to the route derived from the canonical URL.
    // It stays null when no move is given.
    val route = canonicalMove?.destinations?.firstOrNull {
        it == BoardMoveEvidence.route(canonicalUrl)
    }
    // A move none of whose destinations match the canonical URL's route fails here, before any
    // write.
    check(canonicalMove == null || route != null) { "正規URLの移動先が一致しません。" }
    if (route != null) {
        // An already stored canonical row that sits on a different board also fails.
        check(newThread == null || newThread.boardId == route.boardId) {
            "正規スレッドの保存済み所属が一致しません。"
        }
        // Registers the destination board in the catalog with a placeholder name, "板 " followed by
        // the board id.
        database.catalogDao().ensureSearchBoardRoute(
            route = route,
            boardName = "板 ${route.boardId}",
            timestamp = now
        )
    }
    // Moving to the routed board puts the old row on that board.
    val recoveredOldThread = route?.let { requiredRoute ->
        oldThread.copy(
            boardId = requireNotNull(requiredRoute.boardId)
        )
    } ?: oldThread
    val mergedThread = mergeThreadEntities(recoveredOldThread, newThread, newThreadId, canonicalUrl, now)
    val mergedResponses = mergeResponseRows(oldResponses, newResponses, newThreadId)
    val mergedAnchors = mergeAnchorRows(oldAnchors, newAnchors, newThreadId)
    val mergedFavoriteState = mergeFavoriteThreadStates(oldFavoriteState, newFavoriteState, newThreadId, now)
    // Keeps the history entry with the later lastOpenedAt and rekeys it to the new id. For
    // example, old at 500 and new at 300 keeps the old entry. On a tie, the old entry wins because
    // it comes first.
    val mergedHistory = listOfNotNull(oldHistory, newHistory)
        .maxByOrNull { it.lastOpenedAt }
        ?.copy(threadId = newThreadId)
    boardRelocation.prepareCanonicalFavoriteReplacement(oldThreadId, canonicalUrl)
    database.threadDao().upsertThreads(listOf(mergedThread))
    // The stored favorite-added time keeps whichever is earlier.
    mergedThread.favoriteAddedAt?.let { favoriteAddedAt ->
        database.threadDao().retainEarlierFavoriteAddedAt(newThreadId, favoriteAddedAt)
    }
    database.threadDao().mergeCrossBoardListEntries(oldThreadId, newThreadId)
    database.threadDao().mergeReaderPosition(oldThreadId, newThreadId)
    database.responseMarkDao().mergeMarks(oldThreadId, newThreadId)
    database.threadDao().updatePreviousThreadReferences(oldThreadId, newThreadId)
    database.threadDao().updateNextThreadReferences(oldThreadId, newThreadId)
    // The new id's rows are deleted and then rewritten from the merged lists, so these lists,
    // built from both snapshots, become its only responses and anchors.
    database.threadDao().deleteAnchorsForThread(newThreadId)
    database.threadDao().deleteResponsesForThread(newThreadId)
    if (mergedResponses.isNotEmpty()) {
        database.threadDao().upsertResponses(mergedResponses)
    }
    if (mergedAnchors.isNotEmpty()) {
        database.threadDao().upsertResponseAnchors(mergedAnchors)
    }
    if (mergedFavoriteState != null) {
        database.favoriteDao().upsertThreadState(mergedFavoriteState)
    }
    if (mergedHistory != null) {
        database.favoriteDao().upsertThreadHistory(mergedHistory)
    }
    // Drop every row still keyed by the old thread id.
    database.favoriteDao().deleteThreadState(oldThreadId)
    database.threadDao().deleteHistoryThreads(listOf(oldThreadId))
    database.threadDao().deleteAnchorsForThread(oldThreadId)
    database.threadDao().deleteResponsesForThread(oldThreadId)
    // The thread row is removed after its dependent rows.
    database.threadDao().deleteThread(oldThreadId)
    // The logged counts come from the pre-write snapshots.
    if (debugEventSink.isEnabled()) {
        debugEventSink.record(
            event = "thread_id_canonical_migrated",
            fields = mapOf(
                "oldThreadId" to oldThreadId,
                "newThreadId" to newThreadId,
                "requestedUrl" to requestedUrl,
                "effectiveUrl" to effectiveUrl,
                "canonicalUrl" to canonicalUrl,
                "oldResponseCount" to oldResponses.size,
                "newResponseCount" to newResponses.size,
                "mergedResponseCount" to mergedResponses.size,
                "oldAnchorCount" to oldAnchors.size,
                "newAnchorCount" to newAnchors.size,
                "mergedAnchorCount" to mergedAnchors.size,
                "newThreadAlreadyExists" to (newThread != null),
                "oldFavorite" to oldThread.isFavorite,
                "newFavorite" to (newThread?.isFavorite == true)
            )
        )
    }
}
