/*
 * Restores a parsed backup into the database in a fixed order: catalog references, then group
 * assignments and threads, then per-thread state, reader positions and response marks, then NG
 * keywords. Threads are upserted before positions and marks are checked, so any entry that points
 * at a thread in the backup finds its thread. Entries whose thread is still missing are not
 * written; they raise the skip counters held in the parsed result. The NG filter version is bumped
 * only when keyword data or the duplicate-response setting actually changed.
 */
package jp.zalvavo.core.backup

import jp.zalvavo.core.database.NgKeywordEntity
import org.json.JSONArray

/**
 * Runtime catalog、グループ割り当て、お気に入り、既読位置、レスマーク、NGキーワードを復元する。
 */
internal suspend fun ConfigBackupRepository.applyImportedBackup(
    parsed: ImportJsonStep5,
    previousDuplicateResponseNgEnabled: Boolean,
) {
    val root = parsed.root
    val readerPositions = parsed.readerPositions
    val responseMarks = parsed.responseMarks
    val responseBoundaries = parsed.responseBoundaries
    val uniqueThreads = parsed.uniqueThreads
    val catalogReferences = parsed.catalogReferences
    val boards = parsed.boards
    val settingsBackup = parsed.settingsBackup
    val importedAt = parsed.importedAt
    val groupLayout = parsed.groupLayout
    val skippedResponseMarks = parsed.skippedResponseMarks
    val skippedReaderPositions = parsed.skippedReaderPositions

        for (reference in catalogReferences) {
            database.catalogDao().upsertRuntimeCatalogReference(
                area = reference.area,
                category = reference.category,
                board = reference.board,
                isFavorite = reference.isFavorite,
                lastFavoriteRefreshedAt = reference.lastFavoriteRefreshedAt,
            )
        }

        // Group assignments are restored and the capacity check runs before any thread row is
        // written.
        restoreGroupAssignments(groupLayout, uniqueThreads, boards)
        validateGroupCapacity(uniqueThreads)
        database.threadDao().upsertThreads(uniqueThreads)
        uniqueThreads.forEach { thread ->
            database.threadDao().restoreFavoriteThreadRoute(
                threadId = thread.threadId,
                boardUrl = thread.sourceUrl,
                now = thread.favoriteAddedAt ?: importedAt,
            )
        }
        responseBoundaries.forEach { state ->
            database.favoriteDao().upsertThreadState(state)
        }
        readerPositions.forEach { position ->
            if (database.threadDao().getThread(position.threadId) == null) {
                // The skip is recorded through the holder's element, so the count stays visible
                // after this function returns.
                skippedReaderPositions.element += 1
            } else {
                database.threadDao().restoreReaderPosition(
                    threadId = position.threadId,
                    responseNo = position.responseNo,
                    now = position.updatedAt,
                )
            }
        }
        responseMarks.forEach { mark ->
            if (database.threadDao().getThread(mark.threadId) == null) {
                skippedResponseMarks.element += 1
            } else {
                database.responseMarkDao().restoreMark(
                    threadId = mark.threadId,
                    responseNo = mark.responseNo,
                    color = mark.color,
                    updatedAt = mark.updatedAt,
                )
            }
        }

        val ngArray = root.optJSONArray("ngKeywords") ?: JSONArray()
        database.ngWordDao().ensureSettings()
        var ngDataChanged = false
        for (index in 0 until ngArray.length()) {
            val item = ngArray.getJSONObject(index)
            // A missing keyword reads as an empty string, becomes blank and is skipped.
            val keyword = item.optString("keyword").trim()
            if (keyword.isBlank()) continue
            val enabled = item.optBoolean("enabled", true)
            val now = System.currentTimeMillis()
            val existing = database.ngWordDao().getKeywordByText(keyword)
            // A matching keyword gets its text and enabled flag overwritten whatever the count is.
            // Only new keywords are held to the cap of 300.
            if (existing != null) {
                database.ngWordDao().updateKeyword(existing.keywordId, keyword, now)
                database.ngWordDao().updateKeywordEnabled(existing.keywordId, enabled, now)
                ngDataChanged = true
            } else if (database.ngWordDao().countKeywords() < 300) {
                database.ngWordDao().insertKeyword(
                    NgKeywordEntity(
                        0L,
                        keyword,
                        enabled,
                        false,
                        item.optNullableLong("createdAt") ?: now,
                        item.optNullableLong("updatedAt") ?: now,
                    ),
                )
                ngDataChanged = true
            }
        }
        // With a previous value of true and a backup value of false, the version is bumped even if
        // no keyword changed. A null settings backup leaves only ngDataChanged to decide.
        if (ngDataChanged || (
                settingsBackup != null &&
                    previousDuplicateResponseNgEnabled != settingsBackup.duplicateResponseNgEnabled
                )
        ) {
            database.ngWordDao().incrementVersion(System.currentTimeMillis())
        }

        // After all the writes above, the capacity check runs once more with no additional
        // threads.
        validateGroupCapacity(emptyList())
}
