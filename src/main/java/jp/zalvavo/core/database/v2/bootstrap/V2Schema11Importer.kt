/*
 * Copies a legacy schema-11 SQLite database into the v2 Room database and proves the copy matches.
 * The importer first reads and checks a legacy snapshot and takes a logical digest of the source.
 * It then writes catalog, threads, responses, anchors and user data, in that order, because each
 * step returns generated keys mapped from legacy ids that later steps look up. Rows go in chunks
 * of up to BATCH_SIZE, each chunk in its own Room transaction, and warnings collect in one shared
 * list. The import finishes by checking counts, integrity and both digests, and only then marks
 * the migration ready.
 */
package jp.zalvavo.core.database.v2.bootstrap

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.room.withTransaction
import androidx.sqlite.db.SupportSQLiteDatabase
import jp.zalvavo.core.database.v2.NewsAggregateSource
import jp.zalvavo.core.database.v2.SourceRoute
import jp.zalvavo.core.database.v2.V2AreaEntity
import jp.zalvavo.core.database.v2.V2BoardEntity
import jp.zalvavo.core.database.v2.V2BoardPlacementEntity
import jp.zalvavo.core.database.v2.V2BoardRouteEntity
import jp.zalvavo.core.database.v2.V2BoardSectionEntity
import jp.zalvavo.core.database.v2.V2BootstrapDatabase13
import jp.zalvavo.core.database.v2.V2ResponseAnchorEntity
import jp.zalvavo.core.database.v2.V2ResponseEntity
import jp.zalvavo.core.database.v2.V2ThreadEntity
import jp.zalvavo.core.database.v2.V2ThreadLinkEntity
import jp.zalvavo.core.database.v2.V2ThreadRouteEntity

/**
 * Runs one import per instance: warnings accumulate across the whole run and are returned in the
 * result, so a second import() call would carry the earlier warnings. The now value is stamped as
 * lastSeenAt on areas, board routes and thread routes.
 */
class V2Schema11Importer(
    private val source: SQLiteDatabase,
    internal val target: V2BootstrapDatabase13,
    internal val now: Long,
    private val onPhase: suspend (V2BootstrapPhase) -> Unit
) {
    /**
     * Taken once, at construction, and shared by every insert helper below.
     */
    internal val importDao = target.importDao()
    /**
     * Collects messages from validation, catalog, thread and target checks; copied into the result
     * at the end.
     */
    private val warnings = mutableListOf<String>()

    /**
     * The order of steps is required: threads need board and route keys from the catalog, and
     * responses, anchors and user data need thread keys. Any failed check throws before markReady,
     * so the migration is never marked ready after a mismatch.
     */
    suspend fun import(): V2Schema11ImportResult {
        onPhase(V2BootstrapPhase.ReadingLegacy)
        val reader = LegacySchema11Reader(source)
        val rawSnapshot = reader.readSnapshot()
        validateSnapshotBoundary(rawSnapshot, reader)
        // Digest of the unprojected legacy data, recorded as the source digest and used later to
        // detect changes to the source during the import.
        val sourceDigest = V2LogicalDigest.legacy(source)
        val snapshot = projectLegacyNews(rawSnapshot)
        // Identity comparison: when projection hands back the very same snapshot object, nothing
        // was moved, so the target must match the plain source digest. Otherwise the expected
        // target digest is recomputed from the source with the projected snapshot applied.
        val expectedTargetDigest = if (snapshot === rawSnapshot) {
            sourceDigest
        } else {
            // The count is taken from the raw snapshot, before projection moved those threads to
            // other boards.
            warnings += "ニュース速報の${rawSnapshot.threads.count {
                NewsAggregateSource.matches(it.boardId)
            }}件を元URLの所属板へ取り込みました。一覧は再取得します"
            V2LogicalDigest.legacy(source, snapshot)
        }
        onPhase(V2BootstrapPhase.ImportingCatalog)
        val catalog = importCatalog(snapshot)
        val threads = importThreads(snapshot, catalog)
        onPhase(V2BootstrapPhase.ImportingResponses)
        val responseCount = importResponses(threads.threadKeyBySourceId)
        val anchorCount = importAnchors(threads.threadKeyBySourceId)
        onPhase(V2BootstrapPhase.ImportingUserData)
        importUserData(snapshot, catalog, threads)
        onPhase(V2BootstrapPhase.Validating)
        // Expected values come from what was written, not from the legacy tables alone.
        // boardRoutes is the number of distinct route contexts, threadRoutes is keyed by thread
        // id, and favoriteGroups is fixed at one group.
        val counts = validateTarget(
            expected = V2BootstrapCounts(
                areas = snapshot.areas.size.toLong(),
                boards = snapshot.boards.size.toLong(),
                boardRoutes = catalog.routeByContext.size.toLong(),
                threads = snapshot.threads.size.toLong(),
                threadRoutes = threads.threadRouteBySourceId.size.toLong(),
                responses = responseCount,
                anchors = anchorCount,
                history = snapshot.history.size.toLong(),
                favoriteBoards = snapshot.boards.count { it.isFavorite }.toLong(),
                favoriteThreads = snapshot.threads.count { it.isFavorite }.toLong(),
                favoriteGroups = 1L,
                ngKeywords = snapshot.ngKeywords.size.toLong()
            ),
            expectedResponseBoundaries = snapshot.responseBoundaries.size.toLong()
        )
        // Recomputing the source digest catches any write to the legacy database between the first
        // read and this point.
        val afterDigest = V2LogicalDigest.legacy(source)
        check(afterDigest == sourceDigest) { "Legacy logical digest changed while importing" }
        val targetDigest = V2LogicalDigest.target(target.openHelper.writableDatabase)
        check(targetDigest == expectedTargetDigest) {
            "Logical digest mismatch: source=$expectedTargetDigest target=$targetDigest"
        }
        // markReady must update exactly one row; zero means the meta row was not in its importing
        // state.
        check(
            target.migrationDao().markReady(
                completedAt = System.currentTimeMillis(),
                sourceLogicalDigest = sourceDigest,
                targetLogicalDigest = targetDigest
            ) == 1
        ) { "migration_meta was not in importing state" }
        return V2Schema11ImportResult(
            sourceLogicalDigest = sourceDigest,
            targetLogicalDigest = targetDigest,
            counts = counts,
            warnings = warnings.toList()
        )
    }

    /**
     * Delegates the snapshot checks, then records a warning for skipped placeholder areas so the
     * area count difference is explained.
     */
    private fun validateSnapshotBoundary(snapshot: LegacySchema11Snapshot, reader: LegacySchema11Reader) {
        validateLegacySnapshotBoundary(snapshot, reader)
        if (snapshot.skippedAreaCount > 0) {
            warnings += "海外トップのplaceholder ${snapshot.skippedAreaCount}件はareaとして移行していません"
        }
    }

    /**
     * Builds areas, sections, boards, board routes and placements, and returns the key maps that
     * threads need. Each insertWithKeys result is zipped with the input ids in the same order.
     * Example: areas A and B getting keys 5 and 6 give the map A to 5, B to 6.
     */
    private suspend fun importCatalog(snapshot: LegacySchema11Snapshot): ImportedCatalog {
        val areaKeyBySourceId = insertWithKeys(
            snapshot.areas.map { area ->
                V2AreaEntity(
                    source = "bakusai",
                    sourceAcode = area.areaId,
                    sourceCtrid = "0",
                    kind = "domestic",
                    name = area.name,
                    sourceUrl = SourceRoute("bakusai", area.areaId, "0").areaMenuUrl(),
                    sortOrder = area.sortOrder,
                    catalogGeneration = BOOTSTRAP_CATALOG_GENERATION,
                    lastSeenAt = now,
                    lastFetchedAt = area.lastFetchedAt
                )
            },
            importDao::insertAreas
        ).zip(snapshot.areas.map { it.areaId }).associate { (key, sourceId) -> sourceId to key }
        // Categories are numbered 1.. within each area, areas in sorted order.
        val sections = snapshot.categories.groupBy { it.areaId }.toSortedMap().flatMap { (_, group) ->
            group.sortedWith(compareBy(LegacyCategory::sortOrder, LegacyCategory::name)).mapIndexed { index, category ->
                category to index + 1
            }
        }
        // Sections use the per-area position computed above as their sortOrder. Example: in one
        // area, category y with sortOrder 1 and category x with sortOrder 2 become sections 1 and
        // 2.
        val sectionKeys = insertWithKeys(
            sections.mapIndexed { _, (category, sortOrder) ->
                V2BoardSectionEntity(
                    areaKey = areaKeyBySourceId.getValue(category.areaId),
                    sourceCategoryId = category.sourceCategoryId,
                    name = category.name,
                    sourceUrl = category.sourceUrl,
                    sortOrder = sortOrder,
                    catalogGeneration = BOOTSTRAP_CATALOG_GENERATION,
                    lastFetchedAt = category.lastFetchedAt
                )
            },
            importDao::insertBoardSections
        )
        // Pairs each (areaId, categoryId) with its generated key by list position, matching the
        // order the sections were inserted.
        val sectionKeyByCategory = sections.map { (category, _) ->
            category.areaId to category.categoryId
        }.zip(sectionKeys).toMap()
        // Boards carry no area or category; their placement within areas is written separately as
        // routes and placements.
        val boardKeyBySourceId = insertWithKeys(
            snapshot.boards.map { board ->
                V2BoardEntity(
                    source = "bakusai",
                    sourceBoardId = board.boardId,
                    canonicalName = board.name,
                    lastFetchedAt = board.lastFetchedAt,
                    lastFavoriteRefreshedAt = board.lastFavoriteRefreshedAt
                )
            },
            importDao::insertBoards
        ).zip(snapshot.boards.map { it.boardId }).associate { (key, sourceId) -> sourceId to key }
        val categoryByKey = snapshot.categories.associateBy { it.areaId to it.categoryId }
        val boardsById = snapshot.boards.associateBy { it.boardId }
        val placements = snapshot.placements.toMutableList()
        val placedBoards = placements.map { it.boardId }.toSet()
        // Boards without a legacy placement are placed from their own board row.
        val orphanBoards = snapshot.boards.filterNot { it.boardId in placedBoards }
        // An orphan board is placed in its own areaId and categoryId, with its own sortOrder and
        // lastFetchedAt.
        orphanBoards.forEach { board ->
            placements += LegacyBoardPlacement(board.areaId, board.categoryId, board.boardId, board.sortOrder, board.lastFetchedAt)
        }
        if (orphanBoards.isNotEmpty()) {
            warnings += "legacy placementがない板${orphanBoards.size}件をboard rowから復元しました"
        }
        // Placements that share an area, category source id and board collapse into one route
        // spec. Its lastFetchedAt is the largest non-null value among the previous spec, the
        // placement and the board, or null when all three are null. Example: previous 100,
        // placement null and board 80 give 100.
        val specs = placements.fold(linkedMapOf<BoardRouteContext, BoardRouteSpec>()) { result, placement ->
            val category = categoryByKey.getValue(placement.areaId to placement.categoryId)
            val board = boardsById.getValue(placement.boardId)
            val context = BoardRouteContext(placement.areaId, category.sourceCategoryId, placement.boardId)
            result[context] = BoardRouteSpec(
                context,
                listOfNotNull(
                    result[context]?.lastFetchedAt,
                    placement.lastFetchedAt,
                    board.lastFetchedAt
                ).maxOrNull()
            )
            result
        }.values.sortedWith(
            compareBy<BoardRouteSpec> { it.context.areaId }
                .thenBy { it.context.sourceCategoryId }
                .thenBy { it.context.boardId }
        )
        // Route keys are assigned in the sorted order of specs, so they increase by area, then
        // category, then board.
        val routeKeys = insertWithKeys(
            specs.map { spec ->
                V2BoardRouteEntity(
                    boardKey = boardKeyBySourceId.getValue(spec.context.boardId),
                    areaKey = areaKeyBySourceId.getValue(spec.context.areaId),
                    sourceCategoryId = spec.context.sourceCategoryId,
                    // News aggregate boards are listed through the area's img_nl page.
                    sourceUrl = if (NewsAggregateSource.matches(spec.context.boardId)) {
                        // The area menu URL has its path segment swapped for the img_nl one, and a
                        // fixed category parameter is appended.
                        spec.context.toSourceRoute().areaMenuUrl()
                            .replace("/areamenu/", "/img_nl/") + "ctgid=137/"
                    } else {
                        spec.context.toSourceRoute().boardUrl()
                    },
                    lastSeenAt = now,
                    lastFetchedAt = spec.lastFetchedAt
                )
            },
            importDao::insertBoardRoutes
        )
        // The map size gives the expected boardRoutes count; the thread import uses it to resolve
        // thread contexts.
        val routeByContext = specs.map { it.context }.zip(routeKeys).toMap()
        val routeSpecByContext = specs.associateBy { it.context }
        // A board placed twice in the same section under the same route keeps only its first
        // placement.
        insertInBatches(
            placements.map { placement ->
                val category = categoryByKey.getValue(placement.areaId to placement.categoryId)
                val context = BoardRouteContext(placement.areaId, category.sourceCategoryId, placement.boardId)
                V2BoardPlacementEntity(
                    sectionKey = sectionKeyByCategory.getValue(placement.areaId to placement.categoryId),
                    boardRouteKey = routeByContext.getValue(context),
                    areaKey = areaKeyBySourceId.getValue(placement.areaId),
                    displayName = boardsById.getValue(placement.boardId).name,
                    sortOrder = placement.sortOrder
                )
            }.distinctBy { it.sectionKey to it.boardRouteKey },
            importDao::insertBoardPlacements
        )
        return ImportedCatalog(boardKeyBySourceId, routeByContext, routeSpecByContext)
    }

    /**
     * Inserts threads, resolves one board route per thread, writes thread routes and previous/next
     * links, and returns key maps keyed by legacy thread id.
     */
    private suspend fun importThreads(
        snapshot: LegacySchema11Snapshot,
        catalog: ImportedCatalog
    ): ImportedThreads {
        val threadKeyBySourceId = insertWithKeys(
            snapshot.threads.map { thread ->
                V2ThreadEntity(
                    boardKey = catalog.boardKeyBySourceId.getValue(thread.boardId),
                    source = "bakusai",
                    sourceThreadId = thread.threadId,
                    title = thread.title,
                    createdAtRaw = thread.createdAtRaw,
                    lastUpdatedAtRaw = thread.lastUpdatedAtRaw,
                    lastResponseNo = thread.lastResponseNo,
                    totalResponses = thread.totalResponses,
                    viewCount = thread.viewCount,
                    lastFetchedAt = thread.lastFetchedAt,
                    lastUpdatedAt = thread.lastUpdatedAt,
                    seriesKey = thread.seriesKey,
                    storageTier = thread.storageTier,
                    ngEvaluatedVersion = thread.ngEvaluatedVersion
                )
            },
            importDao::insertThreads
        ).zip(snapshot.threads.map { it.threadId }).associate { (key, sourceId) -> sourceId to key }
        // Lists every route context a board has; used when a thread URL cannot pick one.
        val contextsByBoard = catalog.routeSpecByContext.keys.groupBy { it.boardId }
        var fallbackRouteCount = 0
        // A thread whose source URL doesn't name a known route falls back to its board's only route.
        val threadContexts = snapshot.threads.map { thread ->
            val parsed = SourceRoute.parse(thread.sourceUrl)
            // A parsed URL is trusted only if it names this thread's board and thread, has a
            // category id, and forms a context that exists in the catalog. Otherwise the board
            // must have exactly one route, or the check throws. Example: a board with two routes
            // and an unparsable URL aborts the import.
            val context = parsed?.takeIf { it.boardId == thread.boardId && it.threadId == thread.threadId }
                ?.let { route -> route.categoryId?.let { BoardRouteContext(route.acode, it, thread.boardId) } }
                ?.takeIf { it in catalog.routeByContext }
                ?: (contextsByBoard[thread.boardId] ?: emptyList()).also { candidates ->
                    check(candidates.size == 1) { "スレッド ${thread.threadId} のrouteを一意に解決できません" }
                    // Incremented only after the single-candidate check passes.
                    fallbackRouteCount++
                }.single()
            thread to context
        }
        if (fallbackRouteCount > 0) {
            warnings += "URLからrouteを解決できないスレッド${fallbackRouteCount}件を単一board routeへ割り当てました"
        }
        // Each thread route URL is rebuilt from the resolved context plus the thread id, not
        // copied from the legacy URL.
        val threadRouteKeys = insertWithKeys(
            threadContexts.map { (thread, context) ->
                val route = context.toSourceRoute()
                V2ThreadRouteEntity(
                    threadKey = threadKeyBySourceId.getValue(thread.threadId),
                    boardKey = catalog.boardKeyBySourceId.getValue(thread.boardId),
                    boardRouteKey = catalog.routeByContext.getValue(context),
                    sourceUrl = route.copy(threadId = thread.threadId).threadUrl(),
                    threadListPage = thread.threadListPage,
                    threadListOrder = thread.threadListOrder,
                    lastSeenAt = now
                )
            },
            importDao::insertThreadRoutes
        )
        // threadContexts and the inserted rows follow snapshot.threads order, so zipping by
        // position pairs each id with its own route key.
        val threadRouteBySourceId = snapshot.threads.map { it.threadId }.zip(threadRouteKeys).toMap()
        val threadBoardRouteKeyBySourceId = threadContexts.associate { (thread, context) ->
            thread.threadId to catalog.routeByContext.getValue(context)
        }
        // Links are written only for non-blank ids. targetThreadKey stays null when the linked
        // thread is not in the snapshot, while its source id, title and URL are still kept.
        val links = snapshot.threads.flatMap { thread ->
            listOfNotNull(
                thread.previousThreadId?.takeIf(String::isNotBlank)?.let {
                    V2ThreadLinkEntity(
                        threadKey = threadKeyBySourceId.getValue(thread.threadId),
                        relationType = "previous",
                        targetThreadKey = threadKeyBySourceId[it],
                        targetSourceThreadId = it,
                        targetTitle = thread.previousThreadTitle,
                        targetSourceUrl = thread.previousThreadUrl
                    )
                },
                thread.nextThreadId?.takeIf(String::isNotBlank)?.let {
                    V2ThreadLinkEntity(
                        threadKey = threadKeyBySourceId.getValue(thread.threadId),
                        relationType = "next",
                        targetThreadKey = threadKeyBySourceId[it],
                        targetSourceThreadId = it,
                        targetTitle = thread.nextThreadTitle,
                        targetSourceUrl = thread.nextThreadUrl
                    )
                }
            )
        }
        insertInBatches(links, importDao::insertThreadLinks)
        return ImportedThreads(threadKeyBySourceId, threadRouteBySourceId, threadBoardRouteKeyBySourceId)
    }

    /**
     * Streams legacy responses through a cursor instead of loading them all, flushing every
     * BATCH_SIZE rows. A response whose thread id has no imported thread aborts the import. The
     * returned total counts inserted rows and becomes the expected responses count.
     */
    private suspend fun importResponses(threadKeyBySourceId: Map<String, Long>): Long {
        var count = 0L
        source.rawQuery(
            """
            SELECT
                thread_id,
                response_no,
                author,
                posted_at_raw,
                body_raw,
                body_normalized,
                is_deleted,
                source_page,
                hidden_by_ng
            FROM responses
            ORDER BY thread_id, response_no
            """.trimIndent(),
            emptyArray()
        ).use { cursor ->
            val batch = mutableListOf<V2ResponseEntity>()
            while (cursor.moveToNext()) {
                val sourceThreadId = cursor.text("thread_id")
                batch += V2ResponseEntity(
                    threadKey = threadKeyBySourceId[sourceThreadId]
                        ?: error("Response references unknown thread $sourceThreadId"),
                    responseNo = cursor.int("response_no"),
                    author = cursor.nullableText("author"),
                    postedAtRaw = cursor.nullableText("posted_at_raw"),
                    bodyRaw = cursor.text("body_raw"),
                    bodyNormalized = cursor.text("body_normalized"),
                    isDeleted = cursor.boolean("is_deleted"),
                    sourcePage = cursor.nullableInt("source_page"),
                    hiddenByNg = cursor.int("hidden_by_ng")
                )
                // Flushes a full batch; clear() reuses the buffer, which is why
                // insertResponseBatch copies it.
                if (batch.size == BATCH_SIZE) {
                    insertResponseBatch(batch)
                    count += batch.size
                    batch.clear()
                }
            }
            // Writes the final partial batch; with no responses nothing is inserted and 0 is
            // returned.
            if (batch.isNotEmpty()) {
                insertResponseBatch(batch)
                count += batch.size
            }
        }
        return count
    }

    /**
     * Follows the same streaming, batching and unknown-thread rules as importResponses, for anchor
     * rows.
     */
    private suspend fun importAnchors(threadKeyBySourceId: Map<String, Long>): Long {
        var count = 0L
        source.rawQuery(
            """
            SELECT thread_id, source_response_no, target_response_no, anchor_text
            FROM response_anchors
            ORDER BY thread_id, source_response_no, target_response_no
            """.trimIndent(),
            emptyArray()
        ).use { cursor ->
            val batch = mutableListOf<V2ResponseAnchorEntity>()
            while (cursor.moveToNext()) {
                val sourceThreadId = cursor.text("thread_id")
                batch += V2ResponseAnchorEntity(
                    threadKey = threadKeyBySourceId[sourceThreadId]
                        ?: error("Anchor references unknown thread $sourceThreadId"),
                    sourceResponseNo = cursor.int("source_response_no"),
                    targetResponseNo = cursor.int("target_response_no"),
                    anchorText = cursor.text("anchor_text")
                )
                if (batch.size == BATCH_SIZE) {
                    insertAnchorBatch(batch)
                    count += batch.size
                    batch.clear()
                }
            }
            if (batch.isNotEmpty()) {
                insertAnchorBatch(batch)
                count += batch.size
            }
        }
        return count
    }

    /**
     * Checks the target after all writes: every table count, the boundary rows, foreign keys, the
     * quick_check result, and that each favorite thread's board is assigned to a group.
     */
    private fun validateTarget(
        expected: V2BootstrapCounts,
        expectedResponseBoundaries: Long
    ): V2BootstrapCounts {
        val database = target.openHelper.writableDatabase
        val actual = readCounts(database)
        check(actual == expected) { "Count mismatch: expected=$expected actual=$actual" }
        check(database.count("thread_response_boundaries") == expectedResponseBoundaries) {
            "Thread response boundary count mismatch"
        }
        // foreign_key_check returns one multi-column row per violation, which longQuery counts as
        // 1 each, so 0 means no violations.
        check(database.longQuery("PRAGMA foreign_key_check") == 0L) {
            "foreign_key_check reported violations"
        }
        // Takes the first column of the first row; any result other than "ok", including null,
        // fails.
        val quickCheck = database.textQuery("PRAGMA quick_check")
        check(quickCheck == "ok") { "quick_check failed: $quickCheck" }
        // Counts favorite threads whose board has no row in favorite_thread_group_boards.
        val unassignedFavorites = database.longQuery(
            """
            SELECT COUNT(*)
            FROM favorite_threads ft
            INNER JOIN threads t ON t.thread_key = ft.thread_key
            LEFT JOIN favorite_thread_group_boards a ON a.board_key = t.board_key
            WHERE a.board_key IS NULL
            """.trimIndent()
        )
        check(unassignedFavorites == 0L) { "$unassignedFavorites favorite threads have no group assignment" }
        // More than 100 favorites is accepted but reported in a warning.
        if (expected.favoriteThreads > 100L) {
            warnings += "グループ1は${expected.favoriteThreads}件です。整理するまで新規追加を拒否する超過状態として保持しました"
        }
        return actual
    }

    /**
     * The copy makes sure the DAO gets a list that the caller's later clear() cannot change.
     */
    private suspend fun insertResponseBatch(rows: List<V2ResponseEntity>) {
        val copy = rows.toList()
        target.withTransaction { importDao.insertResponses(copy) }
    }

    private suspend fun insertAnchorBatch(rows: List<V2ResponseAnchorEntity>) {
        val copy = rows.toList()
        target.withTransaction { importDao.insertResponseAnchors(copy) }
    }

    /**
     * Splits rows into chunks of at most BATCH_SIZE, runs each chunk in its own transaction, and
     * passes each chunk as a fresh list.
     */
    private suspend fun <T> insertInBatches(
        rows: List<T>,
        insert: suspend (List<T>) -> Unit
    ) {
        rows.chunked(BATCH_SIZE).forEach { batch ->
            target.withTransaction { insert(batch.toList()) }
        }
    }

    /**
     * Keys are appended chunk by chunk in input order, so result[i] belongs to rows[i] as long as
     * each insert returns one key per row in order.
     */
    private suspend fun <T> insertWithKeys(
        rows: List<T>,
        insert: suspend (List<T>) -> List<Long>
    ): List<Long> {
        val result = mutableListOf<Long>()
        rows.chunked(BATCH_SIZE).forEach { batch ->
            target.withTransaction { result += insert(batch.toList()) }
        }
        return result
    }

    /**
     * BOOTSTRAP_CATALOG_GENERATION is stamped on every area and section written here; BATCH_SIZE
     * caps rows per transaction.
     */
    private companion object {
        const val BOOTSTRAP_CATALOG_GENERATION = 1L
        const val BATCH_SIZE = 400
    }
}

/**
 * Counts the same tables in the same field order as the expected counts built in import(), so
 * validateTarget can compare the two directly.
 */
fun readCounts(database: SupportSQLiteDatabase): V2BootstrapCounts = V2BootstrapCounts(
    areas = database.count("areas"),
    boards = database.count("boards"),
    boardRoutes = database.count("board_routes"),
    threads = database.count("threads"),
    threadRoutes = database.count("thread_routes"),
    responses = database.count("responses"),
    anchors = database.count("response_anchors"),
    history = database.count("thread_history"),
    favoriteBoards = database.count("favorite_boards"),
    favoriteThreads = database.count("favorite_threads"),
    favoriteGroups = database.count("favorite_thread_groups"),
    ngKeywords = database.count("ng_keywords"),
)

/**
 * Relies on longQuery: COUNT(*) returns one integer row, so the result is the table's row count.
 */
internal fun SupportSQLiteDatabase.count(tableName: String): Long =
    longQuery("SELECT COUNT(*) FROM $tableName")

// Sums the value of a single integer column; any other row counts as 1.
internal fun SupportSQLiteDatabase.longQuery(sql: String): Long =
    query(sql).use { cursor ->
        var value = 0L
        // A single column holding NULL counts as 1, because its type is not INTEGER.
        while (cursor.moveToNext()) {
            value += if (
                cursor.columnCount == 1 &&
                cursor.getType(0) == Cursor.FIELD_TYPE_INTEGER
            ) {
                cursor.getLong(0)
            } else {
                1L
            }
        }
        value
    }

/**
 * Returns the first column of the first row, or null when the query returns no rows.
 */
internal fun SupportSQLiteDatabase.textQuery(sql: String): String? =
    query(sql).use { cursor ->
        if (cursor.moveToFirst()) cursor.getString(0) else null
    }

/**
 * Throws when the cursor has no column with this name, so a schema mismatch fails loudly instead
 * of reading a wrong column.
 */
private fun Cursor.index(column: String): Int = getColumnIndexOrThrow(column)
internal fun Cursor.int(column: String): Int = getInt(index(column))
/**
 * Any non-zero stored value reads as true.
 */
internal fun Cursor.boolean(column: String): Boolean = getInt(index(column)) != 0
