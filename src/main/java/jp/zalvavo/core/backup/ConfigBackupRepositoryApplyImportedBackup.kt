/*
 * Applies a parsed backup in a fixed order: it checks the NG keyword limit first, then writes
 * catalog references, group assignments, threads and their favorite routes, response-boundary
 * states, reader positions, response marks and finally NG keywords. Reader positions and marks
 * need their thread to exist, so threads must be upserted before them. Entries whose thread is
 * missing are counted into the caller's Ref counters. The NG version is bumped when keywords were
 * written or the duplicate-response setting changed.
 */
package jp.zalvavo.core.backup

import jp.zalvavo.core.database.BoardEntity
import jp.zalvavo.core.database.FavoriteThreadStateEntity
import jp.zalvavo.core.database.ThreadEntity
import jp.zalvavo.core.database.v2.V2NgKeywordEntity
import jp.zalvavo.core.ng.NgWordLimits
import jp.zalvavo.core.settings.SettingsBackup
import kotlin.jvm.internal.Ref

internal suspend fun ConfigBackupRepository.applyImportedBackup(
        plannedNg: List<V2NgKeywordEntity>,
        catalogReferences: List<BackupRuntimeCatalogReference>,
        groupLayout: BackupGroupLayout?,
        uniqueThreads: List<ThreadEntity>,
        boards: List<BoardEntity>,
        responseBoundaries: List<FavoriteThreadStateEntity>,
        readerPositions: List<BackupReaderPosition>,
        responseMarks: List<BackupResponseMark>,
        settingsBackup: SettingsBackup?,
        previousDuplicateResponseNgEnabled: Boolean,
        importedAt: Long,
        skippedReaderPositions: Ref.IntRef,
        skippedResponseMarks: Ref.IntRef,
    ) {
        // Keywords are compared as (matchType, keyword) pairs, so the same text under two match
        // types counts as two entries.
        val currentNgCount = database.ngWordDao().getKeywordBackups()
            .map { it.matchType to it.keyword }
            .toSet()
        val requestedNgCount = plannedNg
            .map { it.matchType to it.keyword }
            .toSet()
        // The set union counts a pair only once, so re-imported keywords add nothing; 290 current
        // plus 20 planned, 15 of them already stored, gives 295 and passes. No write has happened
        // yet, so a rejected import changes nothing here.
        if ((currentNgCount + requestedNgCount).size > NgWordLimits.MAX_KEYWORDS) {
            throw IllegalArgumentException("NGワードが300件を超えるため復元できません。")
        }

        catalogReferences.forEach { reference ->
            database.catalogDao().upsertRuntimeCatalogReference(
                area = reference.area,
                category = reference.category,
                board = reference.board,
                isFavorite = reference.isFavorite,
                lastFavoriteRefreshedAt = reference.lastFavoriteRefreshedAt,
            )
        }
        // Assignments are restored and the capacity is checked before any thread is upserted, so a
        // throwing check leaves threads unwritten.
        restoreGroupAssignments(groupLayout, uniqueThreads, boards)
        validateGroupCapacity(uniqueThreads)
        database.threadDao().upsertThreads(uniqueThreads)
        uniqueThreads.forEach { thread ->
            database.threadDao().restoreFavoriteThreadRoute(
                threadId = thread.threadId,
                sourceUrl = thread.sourceUrl,
                addedAt = thread.favoriteAddedAt ?: importedAt,
            )
        }
        responseBoundaries.forEach { state ->
            database.favoriteDao().upsertThreadState(state)
        }
        readerPositions.forEach { importedPosition ->
            database.threadDao().getThread(importedPosition.threadId)
                ?: run {
                    skippedReaderPositions.element += 1
                    return@forEach
                }
            database.threadDao().restoreReaderPosition(
                threadId = importedPosition.threadId,
                responseNo = importedPosition.responseNo,
                updatedAt = importedPosition.updatedAt,
            )
        }
        responseMarks.forEach { importedMark ->
            database.threadDao().getThread(importedMark.threadId)
                ?: run {
                    skippedResponseMarks.element += 1
                    return@forEach
                }
            database.responseMarkDao().restoreMark(
                threadId = importedMark.threadId,
                responseNo = importedMark.responseNo,
                color = importedMark.color,
                updatedAt = importedMark.updatedAt,
            )
        }

        database.ngWordDao().ensureSettings()
        var ngChanged = false
        plannedNg.forEach { entity ->
            val now = System.currentTimeMillis()
            // An existing rule with the same text and match type only gets its enabled flag and a
            // fresh timestamp; the planned entity's other fields are not written.
            val existing = database.ngWordDao().getKeywordByText(entity.keyword, entity.matchType)
            if (existing != null) {
                database.ngWordDao().updateKeywordEnabled(
                    keywordId = existing.keywordId,
                    enabled = entity.enabled,
                    now = now,
                )
            } else {
                database.ngWordDao().insertRule(entity)
            }
            // Any non-empty plannedNg sets this flag, even when the enabled state was already
            // equal.
            ngChanged = true
        }
        // && binds tighter than ||, so the settings comparison matters only when a settings backup
        // exists.
        if (
            ngChanged ||
            settingsBackup != null &&
            previousDuplicateResponseNgEnabled != settingsBackup.duplicateResponseNgEnabled
        ) {
            database.ngWordDao().incrementVersion(System.currentTimeMillis())
        }
        // Runs the capacity check a second time after every write, this time with no threads
        // passed.
        validateGroupCapacity(emptyList())
    }
