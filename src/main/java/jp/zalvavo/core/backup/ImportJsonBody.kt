/*
 * Restores a JSON backup of boards, favorite threads, per-thread reader positions, response marks,
 * favorite groups and app settings. Parsing and validation come first: everything is gathered into
 * in-memory lists, and a bad schema, unknown source or conflicting thread/board pair throws before
 * any write. All database writes then run inside one Room transaction, ending with cleanup calls.
 * Settings are imported only after that transaction returns. The caller gets back counts of the
 * reader positions and response marks that were skipped as invalid.
 */
package jp.zalvavo.core.backup

import androidx.room.withTransaction
import jp.zalvavo.core.backup.ConfigBackupRepository.ImportResult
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
import jp.zalvavo.core.settings.SettingsBackup
import jp.zalvavo.core.settings.ThemeMode
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun ConfigBackupRepository.importJsonBody(json: String): ImportResult {
        val root = JSONObject(json)
        // A backup without a schemaVersion key is treated as version 1, and anything outside 1..2
        // throws before any parsing or writing happens.
        val schemaVersion = root.optInt("schemaVersion", 1)
        require(schemaVersion in 1..2) {
            "未対応のバックアップ形式です: schema $schemaVersion"
        }
        // Group layout is read only from version 2 backups; for version 1 it stays null, which
        // later picks the reconcile path instead of the layout restore.
        val groupLayout = if (schemaVersion == 2) parseGroupLayout(root) else null
        val settingsJson = root.optJSONObject("settings")
        val currentDuplicateNgEnabled = settingsRepository.exportSettings().duplicateResponseNgEnabled
        // Settings stay null when the backup has no settings object, and then current settings are
        // left untouched. For each enum, a missing key yields an empty string from optString, so
        // valueOf throws inside runCatching and the listed default is used. For example, an absent
        // themeMode gives ThemeMode.System.
        val settings = settingsJson?.let {
            SettingsBackup(
                themeMode = runCatching { ThemeMode.valueOf(it.optString("themeMode")) }
                    .getOrDefault(ThemeMode.System),
                homeInitialAreaId = it.optNullableString("homeInitialAreaId"),
                listDisplayDensity = runCatching { ListDisplayDensity.valueOf(it.optString("listDisplayDensity")) }
                    .getOrDefault(ListDisplayDensity.Standard),
                readerBodySize = runCatching { ReaderBodySize.valueOf(it.optString("readerBodySize")) }
                    .getOrDefault(ReaderBodySize.Standard),
                compactReaderTitle = it.optBoolean("compactReaderTitle", false),
                readerTitleMode = runCatching { ReaderTitleMode.valueOf(it.optString("readerTitleMode")) }
                    .getOrDefault(if (it.optBoolean("compactReaderTitle", false)) ReaderTitleMode.Compact else ReaderTitleMode.Normal),
                readerInitialPosition = runCatching { ReaderInitialPosition.valueOf(it.optString("readerInitialPosition")) }
                    .getOrDefault(ReaderInitialPosition.Head),
                normalReaderPosition = runCatching { ReaderResumePosition.valueOf(it.optString("normalReaderPosition")) }
                    .getOrDefault(ReaderResumePosition.Previous),
                patrolReaderPosition = runCatching { ReaderResumePosition.valueOf(it.optString("patrolReaderPosition")) }
                    .getOrDefault(ReaderResumePosition.New),
                autoFavoriteNextThread = it.optBoolean("autoFavoriteNextThread", false),
                autoUnfavoritePreviousThread = it.optBoolean("autoUnfavoritePreviousThread", false),
                ngDisplayMode = runCatching { NgDisplayMode.valueOf(it.optString("ngDisplayMode")) }
                    .getOrDefault(NgDisplayMode.Collapsed),
                duplicateResponseNgEnabled = it.optBoolean("duplicateResponseNgEnabled", false),
                longResponseCollapseThreshold = runCatching {
                    // When readerTitleMode is absent or unknown, the fallback follows
                    // compactReaderTitle, so a backup carrying only compactReaderTitle=true
                    // restores as ReaderTitleMode.Compact.
                    LongResponseCollapseThreshold.valueOf(it.optString("longResponseCollapseThreshold"))
                }.getOrDefault(LongResponseCollapseThreshold.Off)
            )
        }

        // Thread boards and favorite boards go through the same loop, and a missing array counts
        // as empty. sortOrder defaults use the index within each array, so indexes restart at 0
        // for the second array.
        val boardCandidates = buildList {
            add(root.optJSONArray("threadBoards") ?: JSONArray())
            add(root.optJSONArray("favoriteBoards") ?: JSONArray())
        }
        val importedRuntimeBoards = mutableListOf<BackupRuntimeCatalogReference>()
        val boards = mutableListOf<BoardEntity>()
        val now = System.currentTimeMillis()
        for (array in boardCandidates) {
            for (index in 0 until array.length()) {
                val obj = array.getJSONObject(index)
                // A missing source counts as bakusai; any other value aborts the whole import, not
                // just this entry.
                require(obj.optString("source", "bakusai") == "bakusai") {
                    "未対応の取得元を参照する板情報があります"
                }
                val areaId = obj.getString("areaId")
                val categoryId = obj.getString("categoryId")
                val boardId = obj.getString("boardId")
                // Trimming before the blank check means a URL of only spaces is rejected along
                // with an empty one.
                val boardSourceUrl = obj.optString("boardSourceUrl", "").trim()
                require(boardSourceUrl.isNotBlank()) { "板の取得経路が空です: $boardId" }
                val parsed = SourceRoute.parse(boardSourceUrl)
                // Values parsed from the board URL take priority over the stored fields; the
                // stored areaId, categoryId and areaCtrid are used only when SourceRoute.parse
                // returns null.
                val sourceCategoryId = parsed?.categoryId ?: categoryId
                val sectionSourceCategoryId = obj.optString("sectionSourceCategoryId", categoryId)
                    .ifBlank { categoryId }
                // Without a parsed route, the area code is the part of areaId before the first
                // colon and ctrid comes from areaCtrid, defaulting to "0". For example, areaId
                // "13:x" with areaCtrid "7" gives acode "13", ctrid "7", routeAreaId "13:7" and
                // areaKind overseas_country.
                val acode = parsed?.acode ?: areaId.substringBefore(':')
                val ctrid = parsed?.ctrid ?: obj.optString("areaCtrid", "0")
                val areaKind = obj.optString("areaKind", if (ctrid == "0") "domestic" else "overseas_country")
                val routeAreaId = if (ctrid == "0") acode else "$acode:$ctrid"
                // The runtime area gets the current time when boardLastFetchedAt is absent, but
                // the BoardEntity built below keeps that field null.
                val importedBoardLastFetchedAt = obj.optNullableLong("boardLastFetchedAt") ?: now
                val runtimeArea = V2RuntimeAreaInput(
                    source = "bakusai",
                    sourceAreaId = acode,
                    ctrid = ctrid,
                    areaKind = areaKind,
                    name = obj.optString("areaName", routeAreaId),
                    menuUrl = SourceRoute("bakusai", acode, ctrid).areaMenuUrl(),
                    sortOrder = obj.optInt("areaSortOrder", index),
                    lastFetchedAtMs = importedBoardLastFetchedAt
                )
                // The category's stableKey and the board's categoryStableKey are both
                // sectionSourceCategoryId, which links the board to this category. A blank
                // sectionSourceCategoryId falls back to categoryId.
                val runtimeCategory = V2RuntimeCategoryInput(
                    sourceCategoryId = sectionSourceCategoryId,
                    name = obj.optString("categoryName", categoryId),
                    sourceUrl = obj.optNullableString("categorySourceUrl"),
                    sortOrder = obj.optInt("categorySortOrder", index),
                    stableKey = sectionSourceCategoryId
                )
                val runtimeBoard = V2RuntimeBoardInput(
                    sourceBoardId = boardId,
                    categoryStableKey = sectionSourceCategoryId,
                    name = obj.optString("boardName", boardId),
                    sourceUrl = boardSourceUrl,
                    sortOrder = obj.optInt("boardSortOrder", index),
                    sourceCategoryId = sourceCategoryId
                )
                // areaId here is the route-derived value (acode, or acode:ctrid), not the raw
                // areaId from the backup.
                boards += BoardEntity(
                    boardId = boardId,
                    areaId = routeAreaId,
                    categoryId = categoryId,
                    name = runtimeBoard.name,
                    sourceUrl = boardSourceUrl,
                    sortOrder = runtimeBoard.sortOrder,
                    isFavorite = obj.optBoolean("isFavorite", false),
                    lastFetchedAt = obj.optNullableLong("boardLastFetchedAt"),
                    lastFavoriteRefreshedAt = obj.optNullableLong("boardLastFavoriteRefreshedAt")
                )
                // boards.last() is the entity added just above, so the catalog reference carries
                // the same favorite flag and refresh time.
                importedRuntimeBoards += BackupRuntimeCatalogReference(
                    area = runtimeArea,
                    category = runtimeCategory,
                    board = runtimeBoard,
                    isFavorite = boards.last().isFavorite,
                    favoriteRefreshedAt = boards.last().lastFavoriteRefreshedAt
                )
            }
        }

        val favoriteThreads = mutableListOf<ThreadEntity>()
        val threadStates = mutableListOf<FavoriteThreadStateEntity>()
        val readerPositions = mutableListOf<BackupReaderPosition>()
        var nonIntegralReaderPositionCount = 0
        val responseMarks = mutableListOf<BackupResponseMark>()
        var invalidResponseMarkCount = 0
        val favoriteArray = root.optJSONArray("favoriteThreads") ?: JSONArray()
        for (index in 0 until favoriteArray.length()) {
            val obj = favoriteArray.getJSONObject(index)
            require(obj.optString("source", "bakusai") == "bakusai") {
                "未対応の取得元を参照するスレッドがあります"
            }
            val threadId = obj.getString("threadId")
            // Response marks are read only for schema 2 and later. A present, non-null value that
            // is not an array counts as one invalid mark, and each bad element inside an array
            // counts separately.
            if (schemaVersion >= 2 && obj.has("responseMarks") && !obj.isNull("responseMarks")) {
                val marksArray = obj.optJSONArray("responseMarks")
                if (marksArray == null) {
                    invalidResponseMarkCount++
                } else {
                    for (markIndex in 0 until marksArray.length()) {
                        val mark = marksArray.optJSONObject(markIndex)
                        val responseNo = mark?.strictLong("responseNo")
                        val updatedAt = mark?.strictLong("updatedAt")
                        val colorToken = mark?.optString("colorToken")
                        val color = ResponseMarkColor.fromToken(colorToken)
                        // responseNo must fit in 1..Int.MAX_VALUE because it is narrowed with
                        // toInt. A mark with an unknown color token, a negative updatedAt or a
                        // non-object element is counted and skipped instead of failing the import.
                        if (
                            threadId.isBlank() ||
                            responseNo == null ||
                            responseNo !in 1L..Int.MAX_VALUE.toLong() ||
                            updatedAt == null ||
                            updatedAt < 0L ||
                            color == null
                        ) {
                            invalidResponseMarkCount++
                        } else {
                            responseMarks += BackupResponseMark(
                                threadId = threadId,
                                responseNo = responseNo.toInt(),
                                color = color,
                                updatedAt = updatedAt
                            )
                        }
                    }
                }
            }
            // A readerPosition that is not an object leaves responseNo at 0, so it fails the range
            // check and is counted. The same happens to an object missing lastViewedResponseNo. An
            // updatedAt of -1 from a missing key is also counted.
            if (schemaVersion >= 2 && obj.has("readerPosition") && !obj.isNull("readerPosition")) {
                val savedReaderPosition = obj.optJSONObject("readerPosition")
                val responseNo = savedReaderPosition?.optLong("lastViewedResponseNo", 0L) ?: 0L
                val updatedAt = savedReaderPosition?.optLong("updatedAt", -1L) ?: -1L
                if (threadId.isBlank() || responseNo !in 1L..Int.MAX_VALUE.toLong() || updatedAt < 0L) {
                    nonIntegralReaderPositionCount++
                } else {
                    readerPositions += BackupReaderPosition(
                        threadId = threadId,
                        lastViewedResponseNo = responseNo.toInt(),
                        updatedAt = updatedAt
                    )
                }
            }
            // Unlike most fields, boardId is read with getString, so a favorite thread without it
            // throws and aborts the import.
            val boardId = obj.getString("boardId")
            // Every restored thread is forced to isFavorite = true. The title falls back to the
            // thread id, and a missing favoriteAddedAt takes the time this entry is parsed.
            favoriteThreads += ThreadEntity(
                threadId = threadId,
                boardId = boardId,
                title = obj.optString("title", obj.getString("threadId")),
                sourceUrl = obj.optString("sourceUrl", ""),
                threadListPage = obj.optNullableInt("threadListPage"),
                threadListOrder = obj.optNullableInt("threadListOrder"),
                createdAtRaw = obj.optNullableString("createdAtRaw"),
                lastUpdatedAtRaw = obj.optNullableString("lastUpdatedAtRaw"),
                lastResponseNo = obj.optNullableInt("lastResponseNo"),
                totalResponses = obj.optNullableInt("totalResponses"),
                viewCount = obj.optNullableInt("viewCount"),
                lastFetchedAt = obj.optNullableLong("lastFetchedAt"),
                lastUpdatedAt = obj.optNullableLong("lastUpdatedAt"),
                previousThreadId = obj.optNullableString("previousThreadId"),
                previousThreadTitle = obj.optNullableString("previousThreadTitle"),
                previousThreadUrl = obj.optNullableString("previousThreadUrl"),
                nextThreadId = obj.optNullableString("nextThreadId"),
                nextThreadTitle = obj.optNullableString("nextThreadTitle"),
                nextThreadUrl = obj.optNullableString("nextThreadUrl"),
                seriesKey = obj.optNullableString("seriesKey"),
                isFavorite = true,
                favoriteAddedAt = obj.optNullableLong("favoriteAddedAt") ?: System.currentTimeMillis(),
                storageTier = obj.optString("storageTier", "active")
            )
            // Thread state is optional; when the object is absent, no state row is added for the
            // thread.
            obj.optJSONObject("state")?.let { state ->
                threadStates += FavoriteThreadStateEntity(
                    threadId = threadId,
                    lastReadResponseNo = state.optInt("lastReadResponseNo", 0),
                    lastKnownResponseNo = state.optInt("lastKnownResponseNo", 0),
                    hasUnread = state.optBoolean("hasUnread", false),
                    unreadCount = state.optInt("unreadCount", 0),
                    updatedAt = state.optNullableLong("updatedAt")
                )
            }
        }

        // distinctBy keeps the first entry for each threadId. threadStates, readerPositions and
        // responseMarks are not deduplicated here.
        val validThreads = favoriteThreads.distinctBy { it.threadId }
        val threadBoardIds = favoriteThreads.groupBy { it.threadId }
        // Duplicate thread ids are allowed only when every copy names the same board. If "t1"
        // appears once under board "a" and once under "b", its group has two distinct board ids
        // and the import throws.
        require(threadBoardIds.values.all { entries -> entries.map(ThreadEntity::boardId).distinct().size == 1 }) {
            "同じスレッドIDが複数の板を参照しています"
        }
        // Group validation runs on the deduplicated threads and all parsed boards before the
        // transaction, so a rejected layout leaves the database unchanged.
        validateGroupBackup(groupLayout, validThreads, boards)

        // Room's withTransaction rolls back every write in this block if any step throws.
        database.withTransaction {
            // Each imported board upserts its area, category and board one at a time, then its
            // board state stamped with the same now used during parsing.
            importedRuntimeBoards.forEach { catalog ->
                runtimeCatalogDao.upsertAreas(listOf(catalog.area))
                runtimeCatalogDao.upsertCategories(listOf(catalog.category))
                runtimeCatalogDao.upsertBoards(listOf(catalog.board))
                runtimeBoardStateDao.upsert(catalog.boardState(now))
            }
            // The two deleteUnfavorite calls run before the inserts, so they act on rows that were
            // there before the import, not on the rows being restored.
            boardDao.deleteUnfavorite()
            favoriteThreadDao.deleteUnfavorite()
            boardDao.insertAll(boards)
            favoriteThreadDao.insertAll(validThreads)
            favoriteThreadStateDao.insertAll(threadStates)
            // Takes the set of deduplicated thread ids, and reuses the single now timestamp as the
            // creation time.
            runtimeResponseMarkDao.markThreadsTrustedForDevice(
                threadIds = validThreads.mapTo(mutableSetOf()) { it.threadId },
                createdAtMs = now
            )
            // Reader positions and marks were checked against the Int range during parsing and are
            // widened back to Long for the runtime entities.
            readerPositions.forEach { saved ->
                runtimeReaderPositionDao.upsert(
                    BakuMapThreadReaderPositionEntity(
                        threadId = saved.threadId,
                        lastViewedResponseNo = saved.lastViewedResponseNo.toLong(),
                        updatedAtMs = saved.updatedAt
                    )
                )
            }
            responseMarks.forEach { mark ->
                runtimeResponseMarkDao.upsertFromBackup(
                    BakuMapResponseMarkEntity(
                        threadId = mark.threadId,
                        responseNo = mark.responseNo.toLong(),
                        colorToken = mark.color.token,
                        updatedAtMs = mark.updatedAt
                    )
                )
            }
            // Runtime group JSON is restored only when there is no parsed group layout. When a
            // layout exists, it is applied instead through restoreGroupLayout.
            runtimeFavoriteGroupDao.deleteUnvalidatedRuntimeJoins()
            runtimeFavoriteGroupsJson(root)?.let { runtimeGroups ->
                if (groupLayout == null) {
                    restoreRuntimeFavoriteGroups(runtimeGroups)
                }
            }
            // Without a layout, groups are reconciled against the newly replaced favorites; with
            // one, the validated layout is restored using the same threads and boards checked
            // earlier.
            when (groupLayout) {
                null -> reconcileFavoriteGroupsAfterReplace()
                else -> restoreGroupLayout(groupLayout, validThreads, boards)
            }
            // Orphan series and queued drafts are cleaned up after favorites and groups are
            // rewritten, so the checks run against the imported data.
            runtimeSeriesRepository.discardOrphans()
            queuedResponseDraftRepository.removeOrphans()
            // Gets the same deduplicated thread id set and the import's now timestamp as the
            // earlier trust marking.
            BakuMapWriteQuarantineCoordinator(
                threadDao = favoriteThreadDao,
                runtimeResponseMarkDao = runtimeResponseMarkDao,
                runtimeFavoriteGroupDao = runtimeFavoriteGroupDao,
                queuedDraftDao = queuedResponseDraftDao
            ).invalidateDeviceLocalForBackupReplace(
                threadKeys = validThreads.mapTo(mutableSetOf()) { it.threadId },
                nowMs = now
            )
        }
        // Settings are applied only after the transaction has returned and are not part of it.
        settings?.let { settingsRepository.importSettings(it) }
        // Only skipped reader positions and response marks are reported; other defaults applied
        // during parsing are not counted.
        return ImportResult(nonIntegralReaderPositionCount, invalidResponseMarkCount)
    }
