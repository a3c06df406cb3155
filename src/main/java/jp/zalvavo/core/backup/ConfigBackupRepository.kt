/*
 * Turns the user's configuration (settings, favorite boards and threads, favorite groups with
 * their board assignments, NG keyword rules) into one indented JSON document, and provides the
 * parse, check and restore steps that read such a document back. Export reads every table inside a
 * single Room transaction and links groups to board assignments through refs that exist only in
 * the export. On import, parseNgRules and parseGroupLayout turn JSON into entities and throw
 * IllegalArgumentException on bad input. validateGroupBackup checks the parsed data against the
 * group and thread limits, restoreGroupAssignments writes groups and assignments, and
 * validateGroupCapacity rechecks the limits against the database.
 */
package jp.zalvavo.core.backup

import androidx.room.withTransaction
import jp.zalvavo.core.database.BoardEntity
import jp.zalvavo.core.database.FavoriteBoardBackupRow
import jp.zalvavo.core.database.ThreadEntity
import jp.zalvavo.core.database.v2.FavoriteGroupConstraints
import jp.zalvavo.core.database.v2.SourceRoute
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.database.v2.V2FavoriteThreadGroupBoardEntity
import jp.zalvavo.core.database.v2.V2FavoriteThreadGroupEntity
import jp.zalvavo.core.database.v2.V2NgKeywordEntity
import jp.zalvavo.core.ng.NgMatchType
import jp.zalvavo.core.ng.NgRegex
import jp.zalvavo.core.settings.SettingsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class ConfigBackupRepository(
    internal val database: V2Database,
    internal val settingsRepository: SettingsRepository,
) {
    /**
     * Runs on Dispatchers.IO inside withTransaction, so all the separate DAO reads in
     * exportSnapshotJson see the same database state.
     */
    suspend fun exportJson(): String = withContext(Dispatchers.IO) {
        // Read all backed-up records inside one Room transaction.
        database.withTransaction { exportSnapshotJson() }
    }

    /**
     * Needs the caller's transaction for a consistent snapshot, as exportJson provides. Besides
     * the bulk queries it makes two more reads per favorite thread: reader position and response
     * marks.
     */
    internal suspend fun exportSnapshotJson(): String {
        val settings = settingsRepository.exportSettings()
        val boards = database.catalogDao().getFavoriteBoardBackups()
        val threadBoards = database.catalogDao().getBoardsForFavoriteThreadBackups()
        val threads = database.threadDao().getFavoriteThreadBackups()
        val groups = database.favoriteGroupDao().getGroups()
        val groupBoards = database.favoriteGroupDao().getBoardAssignmentBackups()
        // Each ref comes from the group's position in getGroups order, so three groups become
        // group-1, group-2 and group-3. Assignments below point at these refs, and database keys
        // never appear in the output.
        val groupRefs = groups.mapIndexed { index, group ->
            group.favoriteGroupKey to "group-${index + 1}"
        }.toMap()
        val ngRules = database.ngWordDao().getKeywordBackups()
        // One query fetches the states of all exported threads, keyed by threadId. A thread with
        // no state row gets null and is written as an explicit JSON null.
        val states = database.threadDao()
            .getFavoriteThreadStates(threads.map { it.threadId })
            .associateBy { it.threadId }
        // Version 3 tells parseNgRules that each NG keyword carries a required matchType and must
        // be a JSON string.
        val json = JSONObject()
            .put("schemaVersion", 3)
            .put("exportedAt", System.currentTimeMillis())
            .put("settings", JSONObject()
                .put("themeMode", settings.themeMode.name)
                .putNullable("homeInitialAreaId", settings.homeInitialAreaId)
                .put("listDisplayDensity", settings.listDisplayDensity.name)
                .put("readerBodySize", settings.readerBodySize.name)
                .put("replyTreeDisplayMode", settings.replyTreeDisplayMode.name)
                .put("compactReaderTitle", settings.compactReaderTitle)
                .put("readerTitleMode", settings.readerTitleMode.name)
                .put("readerInitialPosition", settings.readerInitialPosition.name)
                .put("normalReaderPosition", settings.normalReaderPosition.name)
                .put("patrolReaderPosition", settings.patrolReaderPosition.name)
                .put("autoFavoriteNextThread", settings.autoFavoriteNextThread)
                .put("autoUnfavoritePreviousThread", settings.autoUnfavoritePreviousThread)
                .put("ngDisplayMode", settings.ngDisplayMode.name)
                .put("duplicateResponseNgEnabled", settings.duplicateResponseNgEnabled)
                .put("longResponseCollapseThreshold", settings.longResponseCollapseThreshold.name))
            .put("favoriteBoards", boards.toBoardArray(isFavorite = true))
            .put("threadBoards", threadBoards.toBoardArray(isFavorite = false))
            .put("favoriteGroups", JSONArray().apply {
                groups.forEach { group ->
                    put(JSONObject()
                        .put("ref", groupRefs.getValue(group.favoriteGroupKey))
                        .put("name", group.name)
                        .put("sortOrder", group.sortOrder))
                }
            })
            .put("favoriteGroupBoards", JSONArray().apply {
                // getValue throws NoSuchElementException if an assignment names a group key that
                // getGroups did not return, which aborts the whole export.
                groupBoards.forEach { board ->
                    put(JSONObject()
                        .put("source", board.source)
                        .put("boardId", board.sourceBoardId)
                        .put("groupRef", groupRefs.getValue(board.favoriteGroupKey))
                        .put("preferredBoardSourceUrl", board.preferredBoardSourceUrl)
                        .put("assignedAt", board.assignedAt))
                }
            })
            .put("favoriteThreads", JSONArray().apply {
                threads.forEach { thread ->
                    val state = states[thread.threadId]
                    // Looked up per thread inside the loop, not in bulk like the states.
                    val readerPosition = database.threadDao().getReaderPosition(thread.threadId)
                    // The source is always written as bakusai, the only source parseGroupLayout
                    // accepts for group board settings.
                    put(JSONObject()
                        .put("source", "bakusai")
                        .put("threadId", thread.threadId)
                        .put("boardId", thread.boardId)
                        .put("title", thread.title)
                        .put("sourceUrl", thread.sourceUrl)
                        .putNullable("threadListPage", thread.threadListPage)
                        .putNullable("threadListOrder", thread.threadListOrder)
                        .putNullable("createdAtRaw", thread.createdAtRaw)
                        .putNullable("lastUpdatedAtRaw", thread.lastUpdatedAtRaw)
                        .putNullable("lastResponseNo", thread.lastResponseNo)
                        .putNullable("totalResponses", thread.totalResponses)
                        .putNullable("viewCount", thread.viewCount)
                        .putNullable("lastFetchedAt", thread.lastFetchedAt)
                        .putNullable("lastUpdatedAt", thread.lastUpdatedAt)
                        .putNullable("previousThreadId", thread.previousThreadId)
                        .putNullable("previousThreadTitle", thread.previousThreadTitle)
                        .putNullable("previousThreadUrl", thread.previousThreadUrl)
                        .putNullable("nextThreadId", thread.nextThreadId)
                        .putNullable("nextThreadTitle", thread.nextThreadTitle)
                        .putNullable("nextThreadUrl", thread.nextThreadUrl)
                        .putNullable("seriesKey", thread.seriesKey)
                        .putNullable("favoriteAddedAt", thread.favoriteAddedAt)
                        .put("storageTier", thread.storageTier)
                        .put("responseMarks", JSONArray().apply {
                            // One marks query per favorite thread; marks are written in the order
                            // the DAO returns them.
                            database.responseMarkDao().getMarks(thread.threadId).forEach { mark ->
                                put(JSONObject()
                                    .put("responseNo", mark.responseNo)
                                    .put("colorToken", mark.colorToken)
                                    .put("updatedAt", mark.updatedAt))
                            }
                        })
                        .put("readerPosition", readerPosition?.let {
                            // With no saved position the key is still present but holds JSON null,
                            // so every thread object has the same set of keys.
                            JSONObject()
                                .put("lastViewedResponseNo", it.lastViewedResponseNo)
                                .put("updatedAt", it.updatedAt)
                        } ?: JSONObject.NULL)
                        .put("state", state?.let {
                            // Same rule as readerPosition: a missing state row becomes JSON null
                            // instead of dropping the key.
                            JSONObject()
                                .put("lastReadResponseNo", it.lastReadResponseNo)
                                .put("lastKnownResponseNo", it.lastKnownResponseNo)
                                .put("hasUnread", it.hasUnread)
                                .put("unreadCount", it.unreadCount)
                                .putNullable("updatedAt", it.updatedAt)
                        } ?: JSONObject.NULL))
                }
            })
            .put("ngKeywords", JSONArray().apply {
                // matchType is written as the stored token string, which parseNgRules turns back
                // into a type with NgMatchType.fromToken.
                ngRules.forEach { rule ->
                    put(JSONObject()
                        .put("keyword", rule.keyword)
                        .put("matchType", rule.matchType)
                        .put("enabled", rule.enabled)
                        .put("createdAt", rule.createdAt)
                        .put("updatedAt", rule.updatedAt))
                }
            })
        // An indent of two spaces makes the backup readable by hand; JSONObject key order is not
        // guaranteed.
        return json.toString(2)
    }

    /**
     * Writes favorite boards and boards that only host favorite threads in the same shape;
     * isFavorite is the only field that tells them apart.
     */
    private fun List<FavoriteBoardBackupRow>.toBoardArray(isFavorite: Boolean): JSONArray = JSONArray().apply {
        forEach { board ->
            val route = SourceRoute.parse(board.boardSourceUrl)
            // If SourceRoute.parse gives null, the defaults are source bakusai, ctrid "0" and
            // areaKind domestic. Since null == false is false, a missing route counts as domestic.
            // categoryId prefers the route's value, while sectionSourceCategoryId always keeps the
            // row's own categoryId.
            put(JSONObject()
                .put("source", route?.source ?: "bakusai")
                .put("areaId", board.areaId)
                .put("areaCtrid", route?.ctrid ?: "0")
                .put("areaKind", if (route?.isDomestic == false) "overseas_country" else "domestic")
                .put("areaName", board.areaName)
                .put("areaSourceUrl", board.areaSourceUrl)
                .put("areaSortOrder", board.areaSortOrder)
                .put("categoryId", route?.categoryId ?: board.categoryId)
                .put("sectionSourceCategoryId", board.categoryId)
                .put("categoryName", board.categoryName)
                .putNullable("categorySourceUrl", board.categorySourceUrl)
                .put("categorySortOrder", board.categorySortOrder)
                .put("boardId", board.boardId)
                .put("boardName", board.boardName)
                .put("boardSourceUrl", board.boardSourceUrl)
                .put("boardSortOrder", board.boardSortOrder)
                .put("isFavorite", isFavorite)
                .putNullable("boardLastFetchedAt", board.boardLastFetchedAt)
                .putNullable("boardLastFavoriteRefreshedAt", board.boardLastFavoriteRefreshedAt))
        }
    }

    /**
     * Runs the import body on Dispatchers.IO and returns its skip counts.
     */
    suspend fun importJson(json: String): ImportResult = withContext(Dispatchers.IO) { importJsonBody(json) }

    /**
     * Builds NG keyword entities in file order and fails the whole list on the first bad item.
     * Error messages number items from 1.
     */
    internal fun parseNgRules(root: JSONObject, schemaVersion: Int): List<V2NgKeywordEntity> {
        // Before v3 every keyword is literal; from v3 on matchType is required.
        if (schemaVersion >= 3 && root.has("ngKeywords") && root.opt("ngKeywords") !is JSONArray) {
            throw IllegalArgumentException("NGワード一覧の形式が不正です。")
        }
        // A missing ngKeywords key gives an empty list in any version. Before v3, a value that is
        // not an array is also treated as empty instead of rejected.
        val array = root.optJSONArray("ngKeywords") ?: JSONArray()
        return buildList {
            for (i in 0 until array.length()) {
                // An element that is not an object throws JSONException here, not
                // IllegalArgumentException.
                val item = array.getJSONObject(i)
                val matchType = if (schemaVersion >= 3) {
                    // optString returns an empty string for a missing matchType, so an absent
                    // token reaches fromToken as that empty string.
                    NgMatchType.fromToken(item.optString("matchType"))
                        ?: throw IllegalArgumentException("NGワード${i + 1}件目の照合方式が不正です。")
                } else {
                    NgMatchType.Literal
                }
                // From v3 on the keyword must be a JSON string and a blank one is validated instead of skipped.
                if (schemaVersion >= 3 && item.opt("keyword") !is String) {
                    throw IllegalArgumentException("NGワード${i + 1}件目の文字列が不正です。")
                }
                // The keyword is normalized before the blank check and regex validation, so both
                // checks see the stored form.
                val keyword = NgRegex.normalize(item.optString("keyword"), matchType)
                // In a v2 file an item whose normalized keyword is blank is dropped quietly. In v3
                // the same item goes on to NgRegex.error and can fail the import.
                if (schemaVersion < 3 && keyword.isBlank()) continue
                NgRegex.error(keyword, matchType)?.let {
                    throw IllegalArgumentException("NGワード${i + 1}件目: $it")
                }
                // Read once per item, so missing timestamps may differ slightly between items;
                // createdAt and updatedAt of one item share the same fallback.
                val now = System.currentTimeMillis()
                add(
                    V2NgKeywordEntity(
                        keyword = keyword,
                        enabled = item.optBoolean("enabled", true),
                        createdAt = item.optNullableLong("createdAt") ?: now,
                        updatedAt = item.optNullableLong("updatedAt") ?: now,
                        matchType = matchType.token,
                    ),
                )
            }
        }
    }

    /**
     * Requires both favoriteGroups and favoriteGroupBoards. getString and getInt throw
     * JSONException when a field is missing or has the wrong type.
     */
    internal fun parseGroupLayout(root: JSONObject): BackupGroupLayout {
        val groupArray = root.optJSONArray("favoriteGroups")
            ?: throw IllegalArgumentException("お気に入りグループ情報がありません")
        // Sorting by sortOrder puts the lowest sortOrder first. restoreGroupAssignments relies on
        // this when it reuses a lone empty default group for index 0.
        val groups = buildList {
            for (i in 0 until groupArray.length()) {
                val item = groupArray.getJSONObject(i)
                // An omitted name must not silently become an empty group label.
                add(BackupGroup(item.getString("ref").trim(), item.getString("name").trim(), item.getInt("sortOrder")))
            }
        }.sortedBy { it.sortOrder }
        // A layout must define between one and ten groups; zero groups is rejected, not treated as
        // "no layout".
        require(groups.size in 1..10) { "お気に入りグループは1～10件です: ${groups.size}件" }
        require(groups.all { it.ref.isNotBlank() && it.name.isNotBlank() }) {
            "お気に入りグループの識別子または名前が空です"
        }
        // Refs and sortOrders must each be unique. Names are not checked for uniqueness here.
        require(groups.distinctBy { it.ref }.size == groups.size) {
            "グループの識別子が重複しています"
        }
        require(groups.distinctBy { it.sortOrder }.size == groups.size) {
            "グループの表示順が重複しています"
        }
        val boardArray = root.optJSONArray("favoriteGroupBoards")
            ?: throw IllegalArgumentException("お気に入りグループの板設定がありません")
        val assignments = buildList {
            for (i in 0 until boardArray.length()) {
                val item = boardArray.getJSONObject(i)
                // A missing assignedAt falls back to the parse time. The source, boardId, groupRef
                // and URL are all required.
                add(
                    BackupGroupBoard(
                        source = item.getString("source"),
                        boardId = item.getString("boardId"),
                        groupRef = item.getString("groupRef"),
                        sourceUrl = item.getString("preferredBoardSourceUrl"),
                        assignedAt = item.optLong("assignedAt", System.currentTimeMillis()),
                    ),
                )
            }
        }
        require(assignments.all { it.source == "bakusai" }) {
            "未対応の取得元を参照する板設定があります"
        }
        // Each board may belong to at most one group. Because source must be bakusai, this also
        // makes boardId alone unique.
        require(assignments.distinctBy { it.source to it.boardId }.size == assignments.size) {
            "同じ板が複数のグループに設定されています"
        }
        val refs = groups.map { it.ref }.toSet()
        // Every groupRef must match a trimmed group ref, so no assignment can point at an
        // undefined group.
        require(assignments.all { it.groupRef in refs }) {
            "存在しないグループを参照する板設定があります"
        }
        return BackupGroupLayout(groups, assignments)
    }

    /**
     * Checks backup data against itself before anything is written. Every favorite thread must
     * have its board in the backup, whether or not a group layout exists.
     */
    internal fun validateGroupBackup(
        layout: BackupGroupLayout?,
        threads: List<ThreadEntity>,
        boards: List<BoardEntity>,
    ) {
        val boardIds = boards.map { it.boardId }.toSet()
        require(threads.all { it.boardId in boardIds }) {
            "お気に入りスレッドの板情報が不足しています"
        }
        // A backup without a layout counts as a single group, so it may hold at most 100 favorite
        // threads in total.
        if (layout == null) {
            require(threads.size <= 100) {
                "旧形式のお気に入りが100件を超えています: ${threads.size}件"
            }
            return
        }
        // Keying by boardId alone is safe because parseGroupLayout has already made boardIds
        // unique.
        val assignmentsByBoard = layout.assignments.associateBy { it.boardId }
        // Each assignment's URL must match a backup board with the same id and sourceUrl. Without
        // that, restoreGroupAssignments could not look up the board route.
        require(
            layout.assignments.all { assignment ->
                assignment.sourceUrl.isNotBlank() && boards.any {
                    it.boardId == assignment.boardId && it.sourceUrl == assignment.sourceUrl
                }
            },
        ) { "お気に入りグループの板情報または経路が不足しています" }
        require(threads.all { it.boardId in assignmentsByBoard }) {
            "グループ未設定のお気に入りスレッドがあります"
        }
        // Threads are counted per group through their board's assignment. For example, 60 threads
        // on board b1 plus 50 on b2, both in group A, give A a count of 110 and the check fails.
        val countsByGroup = threads
            .groupingBy { assignmentsByBoard.getValue(it.boardId).groupRef }
            .eachCount()
        layout.groups.forEach { group ->
            val count = countsByGroup[group.ref] ?: 0
            require(count <= 100) {
                "${group.name}が100件を超えています: ${count}件"
            }
        }
    }

    /**
     * Reuses existing groups where it can and creates the rest, then writes board assignments.
     * Groups already in the database but absent from the layout are kept. Throws if the database
     * has no group at all.
     */
    internal suspend fun restoreGroupAssignments(
        layout: BackupGroupLayout?,
        threads: List<ThreadEntity>,
        boards: List<BoardEntity>,
    ) {
        val groupDao = database.favoriteGroupDao()
        val existingGroups = groupDao.getGroups()
        require(existingGroups.isNotEmpty()) { "復元先にお気に入りグループがありません" }
        val now = System.currentTimeMillis()
        if (layout != null) {
            // A single group with no boards and no favorite threads is treated as an untouched
            // default. The first layout group renames it instead of adding a new one.
            val defaultOnly = existingGroups.size == 1 &&
                groupDao.countBoardAssignments(existingGroups.single().favoriteGroupKey) == 0 &&
                groupDao.countFavoriteThreads(existingGroups.single().favoriteGroupKey) == 0
            val remainingExisting = existingGroups.toMutableList()
            val groupKeys = mutableMapOf<String, Long>()
            layout.groups.forEachIndexed { index, group ->
                val existing = if (defaultOnly && index == 0) {
                    existingGroups.single().also {
                        groupDao.renameGroup(it.favoriteGroupKey, group.name, now)
                    }
                } else {
                    // Otherwise a layout group reuses the first remaining existing group with
                    // exactly the same name.
                    remainingExisting.firstOrNull { it.name == group.name }
                }
                // Removing the matched group from remainingExisting stops two layout groups with
                // the same name from sharing one database group.
                groupKeys[group.ref] = existing?.favoriteGroupKey?.also { remainingExisting.remove(existing) }
                    ?: run {
                        // A new group is added only while fewer than ten exist, and is placed
                        // after the current highest sortOrder.
                        require(groupDao.countGroups() < FavoriteGroupConstraints.MAX_GROUPS) {
                            "グループを追加する空きがありません: ${group.name}（上限10件）"
                        }
                        groupDao.insertGroup(
                            V2FavoriteThreadGroupEntity(
                                name = group.name,
                                sortOrder = groupDao.maxSortOrder() + 1,
                                createdAt = now,
                                updatedAt = now,
                            ),
                        )
                    }
            }
            // Each assignment needs a board route found by source, boardId and URL. upsert moves a
            // board that is already assigned elsewhere into the restored group.
            layout.assignments.forEach { assignment: BackupGroupBoard ->
                val route = groupDao.getBackupBoardRouteContext(
                    assignment.source,
                    assignment.boardId,
                    assignment.sourceUrl,
                ) ?: throw IllegalArgumentException("板設定の経路を復元できません: ${assignment.boardId}")
                groupDao.upsertBoardAssignment(
                    V2FavoriteThreadGroupBoardEntity(
                        route.boardKey,
                        groupKeys.getValue(assignment.groupRef),
                        route.boardRouteKey,
                        assignment.assignedAt,
                    ),
                )
            }
            return
        }

        // For a backup without a layout, boards are placed in the first group getGroups returns.
        val defaultGroup = existingGroups.first()
        threads.map { it.boardId }.distinct().forEach { boardId ->
            val sourceUrl = boards.first { it.boardId == boardId }.sourceUrl
            // Looks up the route with the backup URL first. If that finds nothing, it retries with
            // boardId alone.
            val route = groupDao.getBackupBoardRouteContext("bakusai", boardId, sourceUrl)
                ?: groupDao.getBackupBoardRouteContext("bakusai", boardId)
                ?: throw IllegalArgumentException("板設定の経路を復元できません: $boardId")
            // A board that already has an assignment keeps its current group; only unassigned
            // boards go to the default group.
            if (groupDao.getBoardAssignment(route.boardKey) == null) {
                groupDao.upsertBoardAssignment(
                    V2FavoriteThreadGroupBoardEntity(route.boardKey, defaultGroup.favoriteGroupKey, route.boardRouteKey, now),
                )
            }
        }
    }

    /**
     * Checks the limits against the database after assignments are written. Every imported
     * thread's board must already have an assignment, for example one made by
     * restoreGroupAssignments; otherwise requireNotNull throws.
     */
    internal suspend fun validateGroupCapacity(importedThreads: List<ThreadEntity>) {
        val groupDao = database.favoriteGroupDao()
        val groups = groupDao.getGroups()
        require(groups.size in 1..10) { "お気に入りグループ数が不正です: ${groups.size}件" }
        val existingThreads = database.threadDao().getFavoriteThreadBackups()
        val existingIds = existingThreads.map { it.threadId }.toSet()
        val boardAssignments = groupDao.getBoardAssignmentBackups()
        val assignmentsByBoard = boardAssignments.associateBy { it.sourceBoardId }
        // Threads that are already favorites are left out, so re-importing a thread does not count
        // it twice toward its group's total.
        val additions = importedThreads
            .filter { it.threadId !in existingIds }
            .groupingBy { requireNotNull(assignmentsByBoard[it.boardId]).favoriteGroupKey }
            .eachCount()
        groups.forEach { group ->
            val total = groupDao.countFavoriteThreads(group.favoriteGroupKey) +
                (additions[group.favoriteGroupKey] ?: 0)
            require(total <= FavoriteGroupConstraints.MAX_THREADS_PER_GROUP) { "${group.name}が100件を超えます: ${total}件" }
        }
        // Also rejects any favorite thread, existing or imported, whose board has no group
        // assignment.
        val unassigned = groupDao.countFavoriteThreadsWithoutAssignment()
        require(unassigned == 0) { "グループ未設定のお気に入りが${unassigned}件あります" }
    }

    /**
     * Reports how many reader positions and response marks the import left out; the marks count is
     * 0 unless set.
     */
    data class ImportResult(
        val skippedReaderPositions: Int,
        val skippedResponseMarks: Int = 0,
    )
}
