/*
 * Reads the tables of an SQLite database into one LegacySchema11Snapshot and drops rows that hang
 * off areas flagged isOverseasPlaceholder. The reads run in dependency order: area rows give the
 * active area ids, which filter categories, boards and placements. The kept boards give the board
 * ids, which filter placements and threads, and the kept threads give the thread ids, which filter
 * history and response boundaries. Favorite thread states are read before threads so their
 * response counts can raise each thread's total. validateLegacySnapshotBoundary then compares live
 * row counts against the snapshot, so the database must not change between the read and that
 * check. The Cursor helpers at the end look up columns by name.
 */
package jp.zalvavo.core.database.v2.bootstrap

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Only reads from the database it is given; each query passes an empty bind array, and `use`
 * closes every cursor even when mapping a row throws.
 */
class LegacySchema11Reader(private val database: SQLiteDatabase) {

    /**
     * Each step reuses an id set built by an earlier step, so reordering the queries breaks the
     * filtering; every list keeps the order of its SQL ORDER BY clause.
     */
    fun readSnapshot(): LegacySchema11Snapshot {
        // Areas are kept unfiltered here because both activeAreaIds and skippedAreaCount are
        // derived from this full list.
        val areas = database.rawQuery(
            """
            SELECT area_id, name, source_url, sort_order, last_fetched_at
            FROM areas
            ORDER BY sort_order, area_id
            """.trimIndent(),
            emptyArray(),
        ).use { cursor ->
            buildList {
                // Each moveToNext advances one row; the loop ends when the cursor is past the last
                // row, so an empty table yields an empty list.
                while (cursor.moveToNext()) {
                    add(
                        LegacyArea(
                            areaId = cursor.text("area_id"),
                            name = cursor.text("name"),
                            sourceUrl = cursor.text("source_url"),
                            sortOrder = cursor.int("sort_order"),
                            lastFetchedAt = cursor.nullableLong("last_fetched_at"),
                        ),
                    )
                }
            }
        }
        // A Set gives constant-time membership checks in the filters below; for example, areas A,
        // B and a placeholder P give {A, B}.
        val activeAreaIds = areas.filterNot { it.isOverseasPlaceholder }
            .map { it.areaId }
            .toSet()

        // Categories are pruned by area only, so a category with no boards survives.
        val categories = database.rawQuery(
            """
            SELECT area_id, category_id, name, source_url, sort_order, last_fetched_at
            FROM board_categories
            ORDER BY area_id, sort_order, category_id
            """.trimIndent(),
            emptyArray(),
        ).use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    add(
                        LegacyCategory(
                            areaId = cursor.text("area_id"),
                            categoryId = cursor.text("category_id"),
                            name = cursor.text("name"),
                            sourceUrl = cursor.nullableText("source_url"),
                            sortOrder = cursor.int("sort_order"),
                            lastFetchedAt = cursor.nullableLong("last_fetched_at"),
                        ),
                    )
                }
            }
        }.filter { it.areaId in activeAreaIds }

        // Boards are pruned by area only; whether the board's category exists is checked later by
        // validateLegacySnapshotBoundary.
        val boards = database.rawQuery(
            """
            SELECT
                board_id,
                area_id,
                category_id,
                name,
                source_url,
                sort_order,
                is_favorite,
                last_fetched_at,
                last_favorite_refreshed_at
            FROM boards
            ORDER BY board_id
            """.trimIndent(),
            emptyArray(),
        ).use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    add(
                        LegacyBoard(
                            boardId = cursor.text("board_id"),
                            areaId = cursor.text("area_id"),
                            categoryId = cursor.text("category_id"),
                            name = cursor.text("name"),
                            sourceUrl = cursor.text("source_url"),
                            sortOrder = cursor.int("sort_order"),
                            isFavorite = cursor.boolean("is_favorite"),
                            lastFetchedAt = cursor.nullableLong("last_fetched_at"),
                            lastFavoriteRefreshedAt = cursor.nullableLong("last_favorite_refreshed_at"),
                        ),
                    )
                }
            }
        }.filter { it.areaId in activeAreaIds }
        // Built from the already filtered boards, so boards under placeholder areas never reach
        // the placement or thread filters.
        val boardIds = boards.map { it.boardId }.toSet()

        // A placement needs both an active area and a kept board, so a placement whose board was
        // dropped is discarded even if its area is active.
        val placements = database.rawQuery(
            """
            SELECT area_id, category_id, board_id, sort_order, last_fetched_at
            FROM board_placements
            ORDER BY area_id, category_id, sort_order, board_id
            """.trimIndent(),
            emptyArray(),
        ).use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    add(
                        LegacyBoardPlacement(
                            areaId = cursor.text("area_id"),
                            categoryId = cursor.text("category_id"),
                            boardId = cursor.text("board_id"),
                            sortOrder = cursor.int("sort_order"),
                            lastFetchedAt = cursor.nullableLong("last_fetched_at"),
                        ),
                    )
                }
            }
        }.filter { it.areaId in activeAreaIds && it.boardId in boardIds }

        // Read unfiltered so the lookup map below covers every thread row; rows for dropped
        // threads are pruned only when the snapshot is built.
        val responseBoundaries = database.rawQuery(
            """
            SELECT thread_id, last_read_response_no, last_known_response_no, updated_at
            FROM favorite_thread_states
            ORDER BY thread_id
            """.trimIndent(),
            emptyArray(),
        ).use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    add(
                        LegacyThreadResponseBoundary(
                            threadId = cursor.text("thread_id"),
                            lastAcknowledgedResponseNo = cursor.int("last_read_response_no"),
                            lastKnownResponseNo = cursor.int("last_known_response_no"),
                            updatedAt = cursor.nullableLong("updated_at"),
                        ),
                    )
                }
            }
        }
        // If thread_id repeats, associateBy keeps the last row, which is the last duplicate in
        // this ORDER BY.
        val responseBoundaryByThreadId = responseBoundaries.associateBy { it.threadId }

        val threads = database.rawQuery(
            """
            SELECT
                thread_id,
                board_id,
                title,
                source_url,
                thread_list_page,
                thread_list_order,
                created_at_raw,
                last_updated_at_raw,
                last_response_no,
                total_responses,
                view_count,
                last_fetched_at,
                last_updated_at,
                previous_thread_id,
                previous_thread_title,
                previous_thread_url,
                next_thread_id,
                next_thread_title,
                next_thread_url,
                series_key,
                is_favorite,
                favorite_added_at,
                storage_tier,
                ng_evaluated_version
            FROM threads
            ORDER BY thread_id
            """.trimIndent(),
            emptyArray(),
        ).use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    val threadId = cursor.text("thread_id")
                    val boundary = responseBoundaryByThreadId[threadId]
                    val lastKnownResponseNo = boundary?.lastKnownResponseNo
                    // The total is only raised, never lowered: a NULL total with last known 120
                    // becomes 120, a total of 150 with 120 stays 150, and a boundary of 0 over a
                    // NULL total stays NULL because 0 > 0 is false.
                    var totalResponses = cursor.nullableInt("total_responses")
                    // The favorite state may know of more responses than the thread row recorded.
                    if (lastKnownResponseNo != null && lastKnownResponseNo > (totalResponses ?: 0)) {
                        totalResponses = lastKnownResponseNo
                    }
                    add(
                        LegacyThread(
                            threadId = threadId,
                            boardId = cursor.text("board_id"),
                            title = cursor.text("title"),
                            sourceUrl = cursor.text("source_url"),
                            threadListPage = cursor.nullableInt("thread_list_page"),
                            threadListOrder = cursor.nullableInt("thread_list_order"),
                            createdAtRaw = cursor.nullableText("created_at_raw"),
                            lastUpdatedAtRaw = cursor.nullableText("last_updated_at_raw"),
                            lastResponseNo = cursor.nullableInt("last_response_no"),
                            totalResponses = totalResponses,
                            viewCount = cursor.nullableInt("view_count"),
                            lastFetchedAt = cursor.nullableLong("last_fetched_at"),
                            lastUpdatedAt = cursor.nullableLong("last_updated_at"),
                            previousThreadId = cursor.nullableText("previous_thread_id"),
                            previousThreadTitle = cursor.nullableText("previous_thread_title"),
                            previousThreadUrl = cursor.nullableText("previous_thread_url"),
                            nextThreadId = cursor.nullableText("next_thread_id"),
                            nextThreadTitle = cursor.nullableText("next_thread_title"),
                            nextThreadUrl = cursor.nullableText("next_thread_url"),
                            seriesKey = cursor.nullableText("series_key"),
                            isFavorite = cursor.boolean("is_favorite"),
                            favoriteAddedAt = cursor.nullableLong("favorite_added_at"),
                            storageTier = cursor.text("storage_tier"),
                            ngEvaluatedVersion = cursor.long("ng_evaluated_version"),
                        ),
                    )
                }
            }
        }.filter { it.boardId in boardIds }
        // Collects the ids of threads whose board survived; history and response boundaries are
        // limited to these.
        val threadIds = threads.map { it.threadId }.toSet()

        // History rows for dropped threads are discarded silently; nothing later compares their
        // counts.
        val histories = database.rawQuery(
            """
            SELECT thread_id, last_opened_at
            FROM thread_history
            ORDER BY thread_id
            """.trimIndent(),
            emptyArray(),
        ).use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    add(
                        LegacyThreadHistory(
                            threadId = cursor.text("thread_id"),
                            lastOpenedAt = cursor.long("last_opened_at"),
                        ),
                    )
                }
            }
        }.filter { it.threadId in threadIds }

        // Only the row with setting_id 1 is read; a missing row gives null rather than an error.
        val ngSettings = database.rawQuery(
            """
            SELECT setting_id, current_ng_version, updated_at
            FROM ng_settings
            WHERE setting_id = 1
            """.trimIndent(),
            emptyArray(),
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                LegacyNgSettings(
                    settingId = cursor.int("setting_id"),
                    currentNgVersion = cursor.long("current_ng_version"),
                    updatedAt = cursor.long("updated_at"),
                )
            } else {
                null
            }
        }

        // Keywords are copied as is, including disabled and deleted ones, and no other table
        // filters them.
        val ngKeywords = database.rawQuery(
            """
            SELECT keyword_id, keyword, enabled, deleted, created_at, updated_at
            FROM ng_keywords
            ORDER BY keyword_id
            """.trimIndent(),
            emptyArray(),
        ).use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    add(
                        LegacyNgKeyword(
                            keywordId = cursor.long("keyword_id"),
                            keyword = cursor.text("keyword"),
                            enabled = cursor.boolean("enabled"),
                            deleted = cursor.boolean("deleted"),
                            createdAt = cursor.long("created_at"),
                            updatedAt = cursor.long("updated_at"),
                        ),
                    )
                }
            }
        }

        // Placeholder areas are removed again here and only their count is kept; for example, four
        // areas with one placeholder give three areas and a skippedAreaCount of 1.
        return LegacySchema11Snapshot(
            areas = areas.filterNot { it.isOverseasPlaceholder },
            skippedAreaCount = areas.count { it.isOverseasPlaceholder },
            categories = categories,
            boards = boards,
            placements = placements,
            threads = threads,
            responseBoundaries = responseBoundaries.filter { it.threadId in threadIds },
            history = histories,
            ngSettings = ngSettings,
            ngKeywords = ngKeywords,
        )
    }

    /**
     * COUNT(*) returns one row, so the check covers an unexpected empty cursor; `check` throws
     * IllegalStateException with the table name.
     */
    fun countRows(tableName: String): Long =
        database.rawQuery("SELECT COUNT(*) FROM $tableName", emptyArray()).use { cursor ->
            check(cursor.moveToFirst()) { "Unable to count $tableName" }
            cursor.getLong(0)
        }

    /**
     * For example, a count of 5 with importedThreadCount 0 throws, while a count of 0 passes
     * whatever the thread count is.
     */
    fun countRowsForImportedThreads(tableName: String, importedThreadCount: Int): Long {
        val count = countRows(tableName)
        check(count == 0L || importedThreadCount > 0) {
            "$tableName contains data but no importable threads exist"
        }
        return count
    }
}

// Ensures the snapshot covers every board and thread row and that each board has a known category.
fun validateLegacySnapshotBoundary(snapshot: LegacySchema11Snapshot, reader: LegacySchema11Reader) {
    // Compares the live table count with the pruned list, so any board under a placeholder area
    // makes the sizes differ and throws IllegalStateException.
    check(reader.countRows("boards") == snapshot.boards.size.toLong()) { "海外placeholder配下に板データがあります。この評価版では安全に変換できません" }
    // Threads dropped because their board was not kept make this count differ and fail the same
    // way; categories, placements and history are not count-checked.
    check(reader.countRows("threads") == snapshot.threads.size.toLong()) { "移行対象外の板に紐づくスレッドがあります" }
    // Categories are keyed by the pair of area and category id, because category ids are compared
    // only within their area.
    val categorySet = snapshot.categories.mapTo(mutableSetOf()) { it.areaId to it.categoryId }
    // Throws on the first board whose area and category pair is absent, naming that board in the
    // message.
    snapshot.boards.forEach { board -> check(board.areaId to board.categoryId in categorySet) { "Board ${board.boardId} has no category ${board.areaId}/${board.categoryId}" } }
}

/**
 * Inline, so the mapper lambda is expanded at the call site; rows are mapped in cursor order and
 * the cursor is closed by `use`.
 */
private inline fun <T> SQLiteDatabase.queryRows(sql: String, mapper: (Cursor) -> T): List<T> =
    rawQuery(sql, emptyArray()).use { cursor -> buildList { while (cursor.moveToNext()) add(mapper(cursor)) } }

/**
 * Maps only the first row and ignores any further rows; an empty result gives null.
 */
private inline fun <T> SQLiteDatabase.querySingleOrNull(sql: String, mapper: (Cursor) -> T): T? =
    rawQuery(sql, emptyArray()).use { cursor -> if (cursor.moveToFirst()) mapper(cursor) else null }

/**
 * getColumnIndexOrThrow throws IllegalArgumentException when the query lacks the named column, so
 * a mistyped name fails at read time rather than reading a wrong column.
 */
private fun Cursor.index(column: String): Int = getColumnIndexOrThrow(column)

internal fun Cursor.text(column: String): String = getString(index(column))
/**
 * isNull is checked before reading, so a NULL column yields null instead of whatever getString,
 * getInt or getLong return for NULL.
 */
internal fun Cursor.nullableText(column: String): String? = index(column).let { if (isNull(it)) null else getString(it) }
internal fun Cursor.nullableInt(column: String): Int? = index(column).let { if (isNull(it)) null else getInt(it) }
/**
 * Reads without an isNull check, so it is used only for columns expected to hold a value.
 */
internal fun Cursor.long(column: String): Long = getLong(index(column))
internal fun Cursor.nullableLong(column: String): Long? = index(column).let { if (isNull(it)) null else getLong(it) }
