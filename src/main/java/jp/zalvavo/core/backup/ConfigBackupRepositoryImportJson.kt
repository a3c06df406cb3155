/*
 * Restores a JSON configuration backup into the database and settings store. The whole document is
 * parsed and checked before anything is written: NG rules, the optional group layout, settings,
 * the board catalog and favorite threads with their read state, reader positions and response
 * marks. All database writes then run in one Room transaction. Settings are applied only after
 * that transaction succeeds. Malformed reader positions and response marks are skipped and
 * counted. Any other bad entry throws and stops the whole import.
 */
package jp.zalvavo.core.backup

import androidx.room.withTransaction
import jp.zalvavo.core.database.BoardEntity
import jp.zalvavo.core.database.FavoriteThreadStateEntity
import jp.zalvavo.core.database.ThreadEntity
import jp.zalvavo.core.database.v2.SourceRoute
import jp.zalvavo.core.database.v2.V2RuntimeAreaInput
import jp.zalvavo.core.database.v2.V2RuntimeBoardInput
import jp.zalvavo.core.database.v2.V2RuntimeCategoryInput
import jp.zalvavo.core.model.ResponseMarkColor
import jp.zalvavo.core.settings.ListDisplayDensity
import jp.zalvavo.core.settings.LongResponseCollapseThreshold
import jp.zalvavo.core.settings.NgDisplayMode
import jp.zalvavo.core.settings.ReaderBodySize
import jp.zalvavo.core.settings.ReaderInitialPosition
import jp.zalvavo.core.settings.ReaderResumePosition
import jp.zalvavo.core.settings.ReaderTitleMode
import jp.zalvavo.core.settings.ReplyTreeDisplayMode
import jp.zalvavo.core.settings.SettingsBackup
import jp.zalvavo.core.settings.ThemeMode
import org.json.JSONArray
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * Parse and validation failures throw before database.withTransaction is reached, so a rejected
 * backup writes nothing. The returned counts report only the reader positions and response marks
 * that were dropped.
 */
internal suspend fun ConfigBackupRepository.importJsonBody(json: String): ConfigBackupRepository.ImportResult {
    val root = JSONObject(json)
    // A backup without schemaVersion is read as version 1. Anything outside 1..3 makes require
    // throw IllegalArgumentException.
    val schemaVersion = root.optInt("schemaVersion", 1)
    require(schemaVersion in 1..3) { "未対応のバックアップ形式です: schema $schemaVersion" }
    val ngRules = parseNgRules(root, schemaVersion)
    // Group layout exists only from schema 2. A null here also skips validation input and
    // applyGroupBackup later.
    val groupLayout = if (schemaVersion >= 2) parseGroupLayout(root) else null

    val settingsJson = root.optJSONObject("settings")
    val duplicateResponseNgEnabled = settingsRepository.exportSettings().duplicateResponseNgEnabled
    // A missing settings object leaves settingsBackup null, and current settings stay untouched.
    // For each enum, a missing or unknown name makes valueOf throw, and runCatching falls back to
    // the listed default.
    val settingsBackup = settingsJson?.let {
        SettingsBackup(
            themeMode = runCatching { ThemeMode.valueOf(it.optString("themeMode")) }.getOrDefault(ThemeMode.System),
            homeInitialAreaId = it.optNullableString("homeInitialAreaId"),
            listDisplayDensity = runCatching { ListDisplayDensity.valueOf(it.optString("listDisplayDensity")) }.getOrDefault(ListDisplayDensity.Standard),
            readerBodySize = runCatching { ReaderBodySize.valueOf(it.optString("readerBodySize")) }.getOrDefault(ReaderBodySize.Standard),
            compactReaderTitle = it.optBoolean("compactReaderTitle", false),
            readerTitleMode = runCatching { ReaderTitleMode.valueOf(it.optString("readerTitleMode")) }.getOrDefault(
                if (it.optBoolean("compactReaderTitle", false)) ReaderTitleMode.Compact else ReaderTitleMode.Normal
            ),
            readerInitialPosition = runCatching { ReaderInitialPosition.valueOf(it.optString("readerInitialPosition")) }.getOrDefault(ReaderInitialPosition.Head),
            normalReaderPosition = runCatching { ReaderResumePosition.valueOf(it.optString("normalReaderPosition")) }.getOrDefault(ReaderResumePosition.Previous),
            patrolReaderPosition = runCatching { ReaderResumePosition.valueOf(it.optString("patrolReaderPosition")) }.getOrDefault(ReaderResumePosition.New),
            autoFavoriteNextThread = it.optBoolean("autoFavoriteNextThread", false),
            autoUnfavoritePreviousThread = it.optBoolean("autoUnfavoritePreviousThread", false),
            ngDisplayMode = runCatching { NgDisplayMode.valueOf(it.optString("ngDisplayMode")) }.getOrDefault(NgDisplayMode.Collapsed),
            duplicateResponseNgEnabled = it.optBoolean("duplicateResponseNgEnabled", false),
            longResponseCollapseThreshold = runCatching { LongResponseCollapseThreshold.valueOf(it.optString("longResponseCollapseThreshold")) }.getOrDefault(LongResponseCollapseThreshold.Off),
            replyTreeDisplayMode = runCatching { ReplyTreeDisplayMode.valueOf(it.optString("replyTreeDisplayMode")) }.getOrDefault(ReplyTreeDisplayMode.Branches)
        )
    }

    // Both board arrays are imported; a missing one counts as empty.
    val boardArrays = listOf(
        root.optJSONArray("threadBoards") ?: JSONArray(),
        root.optJSONArray("favoriteBoards") ?: JSONArray()
    )
    // backupReferences and favoriteBoards are filled in step, one entry per board item. The
    // catalog writes use the first, and the group validation and layout use the second.
    val backupReferences = mutableListOf<BackupRuntimeCatalogReference>()
    val favoriteBoards = mutableListOf<BoardEntity>()
    // One timestamp shared by every catalog row written in this import and by area rows that lack
    // boardLastFetchedAt.
    val importedAt = System.currentTimeMillis()
    // index restarts at 0 for each array, so default sort orders come from the position within
    // that item's own array.
    for (favoriteBoardsArray in boardArrays) {
        for (index in 0 until favoriteBoardsArray.length()) {
            val item = favoriteBoardsArray.getJSONObject(index)
            // A missing source counts as bakusai. Any other value aborts the entire import, not
            // just this item.
            require(item.optString("source", "bakusai") == "bakusai") { "未対応の取得元を参照する板情報があります" }
            val legacyAreaId = item.getString("areaId")
            val legacyCategoryId = item.getString("categoryId")
            val boardId = item.getString("boardId")
            val boardSourceUrl = item.optString("boardSourceUrl", "").trim()
            require(boardSourceUrl.isNotBlank()) { "板の取得経路が空です: $boardId" }
            // When SourceRoute.parse yields null, every route-derived value below falls back to
            // the legacy fields of the item.
            val route = SourceRoute.parse(boardSourceUrl)
            val categoryId = route?.categoryId ?: legacyCategoryId
            // A blank sectionSourceCategoryId is treated like a missing one and replaced by the
            // legacy categoryId.
            val sectionCategoryId = item.optString("sectionSourceCategoryId", legacyCategoryId).ifBlank { legacyCategoryId }
            // Without a route, acode is the legacy areaId up to its first colon: "12:5" gives
            // "12", and "12" stays "12".
            val acode = route?.acode ?: legacyAreaId.substringBefore(':')
            val ctrid = route?.ctrid ?: item.optString("areaCtrid", "0")
            val areaKindValue = item.optString("areaKind", if (ctrid == "0") "domestic" else "overseas_country")
            // Domestic areas (ctrid "0") keep the bare acode as id. Example: acode "12" with ctrid
            // "5" gives "12:5" and a default areaKind of overseas_country.
            val normalizedAreaId = if (ctrid == "0") acode else "$acode:$ctrid"
            // The fallback to importedAt applies only to the area input. BoardEntity below keeps
            // the raw, possibly null value.
            val lastFetchedAt = item.optNullableLong("boardLastFetchedAt") ?: importedAt
            val areaRef = V2RuntimeAreaInput(
                source = "bakusai",
                sourceAcode = acode,
                sourceCtrid = ctrid,
                kind = areaKindValue,
                name = item.optString("areaName", normalizedAreaId),
                sourceUrl = SourceRoute("bakusai", acode, ctrid).areaMenuUrl(),
                sortOrder = item.optInt("areaSortOrder", index),
                fetchedAt = lastFetchedAt
            )
            // The category row is keyed by the section category. The board's sourceCategoryId may
            // instead be the route's category, so the two can differ.
            val categoryRef = V2RuntimeCategoryInput(
                categoryId = sectionCategoryId,
                name = item.optString("categoryName", legacyCategoryId),
                sourceUrl = item.optNullableString("categorySourceUrl"),
                sortOrder = item.optInt("categorySortOrder", index),
                sourceCategoryId = sectionCategoryId
            )
            val boardRef = V2RuntimeBoardInput(
                boardId = boardId,
                categoryId = sectionCategoryId,
                name = item.optString("boardName", boardId),
                sourceUrl = boardSourceUrl,
                sortOrder = item.optInt("boardSortOrder", index),
                sourceCategoryId = categoryId
            )
            // The legacy board row uses the normalized area id and the legacy categoryId, not the
            // section category used for the catalog.
            val board = BoardEntity(
                boardId = boardId,
                areaId = normalizedAreaId,
                categoryId = legacyCategoryId,
                name = boardRef.name,
                sourceUrl = boardSourceUrl,
                sortOrder = boardRef.sortOrder,
                isFavorite = item.optBoolean("isFavorite", false),
                lastFetchedAt = item.optNullableLong("boardLastFetchedAt"),
                lastFavoriteRefreshedAt = item.optNullableLong("boardLastFavoriteRefreshedAt")
            )
            favoriteBoards += board
            // The favorite flag and refresh time travel with the catalog reference, even though
            // the catalog writes below use only the area, category and board inputs.
            backupReferences += BackupRuntimeCatalogReference(areaRef, categoryRef, boardRef, board.isFavorite, board.lastFavoriteRefreshedAt)
        }
    }

    val favoriteThreadsArray = root.optJSONArray("favoriteThreads") ?: JSONArray()
    val rawThreads = mutableListOf<ThreadEntity>()
    val states = mutableListOf<FavoriteThreadStateEntity>()
    val readerPositions = mutableListOf<BackupReaderPosition>()
    var invalidReaderPositions = 0
    val responseMarks = mutableListOf<BackupResponseMark>()
    var invalidResponseMarks = 0
    for (index in 0 until favoriteThreadsArray.length()) {
        val item = favoriteThreadsArray.getJSONObject(index)
        require(item.optString("source", "bakusai") == "bakusai") { "未対応の取得元を参照するスレッドがあります" }
        val threadId = item.getString("threadId")
        // Marks are read only from schema 2, and only when the key is present and non-null. A
        // value that is not an array counts as one invalid mark.
        if (schemaVersion >= 2 && item.has("responseMarks") && !item.isNull("responseMarks")) {
            val marksJson = item.optJSONArray("responseMarks")
            if (marksJson == null) {
                invalidResponseMarks += 1
            } else {
                for (markIndex in 0 until marksJson.length()) {
                    val markJson = marksJson.optJSONObject(markIndex)
                    val responseNo = markJson?.strictLong("responseNo")
                    val updatedAt = markJson?.strictLong("updatedAt")
                    val color = ResponseMarkColor.fromToken(markJson?.optString("colorToken"))
                    // Each rejected mark counts once. responseNo must fit 1..Int.MAX_VALUE so
                    // toInt cannot overflow. Example: responseNo 0, a negative updatedAt or an
                    // unknown colorToken are all skipped.
                    if (threadId.isBlank() || responseNo == null || responseNo !in 1..Int.MAX_VALUE.toLong() || updatedAt == null || updatedAt < 0 || color == null) {
                        invalidResponseMarks += 1
                    } else {
                        responseMarks += BackupResponseMark(threadId, responseNo.toInt(), color, updatedAt)
                    }
                }
            }
        }
        if (schemaVersion >= 2 && item.has("readerPosition") && !item.isNull("readerPosition")) {
            val readerJson = item.optJSONObject("readerPosition")
            // A non-object value leaves readerJson null. Both defaults then fail the check below,
            // so it counts as invalid rather than throwing.
            val responseNo = readerJson?.optLong("lastViewedResponseNo", 0L) ?: 0L
            val updatedAt = readerJson?.optLong("updatedAt", -1L) ?: -1L
            if (threadId.isBlank() || responseNo !in 1..Int.MAX_VALUE.toLong() || updatedAt < 0) {
                invalidReaderPositions += 1
            } else {
                readerPositions += BackupReaderPosition(threadId, responseNo.toInt(), updatedAt)
            }
        }
        // Every imported thread is stored as a favorite. A missing favoriteAddedAt takes the
        // current time from a separate call, not importedAt. A missing title falls back to the
        // threadId.
        rawThreads += ThreadEntity(threadId, item.getString("boardId"), item.optString("title", item.getString("threadId")), item.optString("sourceUrl", ""), item.optNullableInt("threadListPage"), item.optNullableInt("threadListOrder"), item.optNullableString("createdAtRaw"), item.optNullableString("lastUpdatedAtRaw"), item.optNullableInt("lastResponseNo"), item.optNullableInt("totalResponses"), item.optNullableInt("viewCount"), item.optNullableLong("lastFetchedAt"), item.optNullableLong("lastUpdatedAt"), item.optNullableString("previousThreadId"), item.optNullableString("previousThreadTitle"), item.optNullableString("previousThreadUrl"), item.optNullableString("nextThreadId"), item.optNullableString("nextThreadTitle"), item.optNullableString("nextThreadUrl"), item.optNullableString("seriesKey"), true, item.optNullableLong("favoriteAddedAt") ?: System.currentTimeMillis(), item.optString("storageTier", "active"))
        // State rows are added only where a state object exists. Threads without one get no state
        // write.
        item.optJSONObject("state")?.let { stateJson ->
            states += FavoriteThreadStateEntity(threadId, stateJson.optInt("lastReadResponseNo", 0), stateJson.optInt("lastKnownResponseNo", 0), stateJson.optBoolean("hasUnread", false), stateJson.optInt("unreadCount", 0), stateJson.optNullableLong("updatedAt"))
        }
    }
    // The first row per threadId is kept. The same thread may appear twice only when both rows
    // name the same board. Example: t1 under boards a and a passes, but a and b abort.
    val threads = rawThreads.distinctBy(ThreadEntity::threadId)
    val duplicateThreadBoards = rawThreads.groupBy(ThreadEntity::threadId)
    require(duplicateThreadBoards.values.all { rows -> rows.map(ThreadEntity::boardId).distinct().size == 1 }) { "同じスレッドIDが複数の板を参照しています" }
    // This runs before the transaction opens, so anything it throws leaves the database unchanged.
    validateGroupBackup(groupLayout, threads, favoriteBoards)

    // Entries dropped by applyImportedBackup because their thread is missing are added to these
    // counts.
    val skippedReaderPositions = Ref.IntRef().apply { element = invalidReaderPositions }
    val skippedResponseMarks = Ref.IntRef().apply { element = invalidResponseMarks }
    // All catalog, group, NG, state, position and mark writes commit together or roll back
    // together.
    database.withTransaction {
        applyImportedBackup(
            ngRules, backupReferences, groupLayout, threads, favoriteBoards, states, readerPositions, responseMarks,
            settingsBackup, duplicateResponseNgEnabled, importedAt, skippedReaderPositions, skippedResponseMarks,
        )
    }
    // Settings are written only after the transaction has committed, and outside it. A failure
    // here leaves the database changes in place.
    settingsBackup?.let {
        settingsRepository.importSettings(it)
    }
    // Only the skipped reader positions and response marks are reported. Every other entry was
    // either imported or aborted the import.
    return ConfigBackupRepository.ImportResult(
        skippedReaderPositions = skippedReaderPositions.element,
        skippedResponseMarks = skippedResponseMarks.element
    )
}
