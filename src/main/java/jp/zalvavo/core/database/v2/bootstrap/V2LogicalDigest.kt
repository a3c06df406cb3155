/*
 * Produces two comparable strings describing the same logical data: one from a legacy
 * SQLiteDatabase and one from a target SupportSQLiteDatabase. Each method creates a
 * LogicalDigestBuilder, feeds it nine named sections in the same order (boards, threads,
 * responses, anchors, history, favorite boards, favorite threads, NG settings, NG keywords), and
 * returns finish(). Legacy queries keep only rows in non-overseas areas. Target queries map
 * internal keys back to source ids and restrict boards and threads to the 'bakusai' source. Each
 * paired query returns the same columns in the same order and sort, so rows line up position by
 * position.
 */
package jp.zalvavo.core.database.v2.bootstrap

import android.database.sqlite.SQLiteDatabase

import androidx.sqlite.db.SupportSQLiteDatabase

internal object V2LogicalDigest {
    /**
     * Boards and threads come from newsProjection when it is given, sorted by id in memory to
     * mirror the ORDER BY of the SQL path. Every later section is still read from database, so
     * passing a snapshot changes only the first two sections.
     */
    fun legacy(
        database: SQLiteDatabase,
        newsProjection: LegacySchema11Snapshot? = null
    ): String = LogicalDigestBuilder().apply {
        if (newsProjection == null) {
            add(database, "boards", LEGACY_BOARDS)
            add(database, "threads", LEGACY_THREADS)
        } else {
            // The 4 passed to addRows equals the length of each row array and the column count of
            // LEGACY_BOARDS.
            addRows("boards", 4, newsProjection.boards.sortedBy { it.boardId }.map {
                arrayOf(it.boardId, it.name, it.lastFetchedAt, it.lastFavoriteRefreshedAt)
            })
            // The 13 matches the thirteen values per row and the thirteen columns selected by
            // LEGACY_THREADS.
            addRows("threads", 13, newsProjection.threads.sortedBy { it.threadId }.map {
                arrayOf(it.threadId, it.boardId, it.title, it.createdAtRaw, it.lastUpdatedAtRaw,
                    it.lastResponseNo, it.totalResponses, it.viewCount, it.lastFetchedAt,
                    it.lastUpdatedAt, it.seriesKey, it.storageTier, it.ngEvaluatedVersion)
            })
        }
        add(database, "responses", LEGACY_RESPONSES)
        add(database, "anchors", LEGACY_ANCHORS)
        add(database, "history", LEGACY_HISTORY)
        add(database, "favorite_boards", LEGACY_FAVORITE_BOARDS)
        add(database, "favorite_threads", LEGACY_FAVORITE_THREADS)
        add(database, "ng_settings", LEGACY_NG_SETTINGS)
        add(database, "ng_keywords", LEGACY_NG_KEYWORDS)
    }.finish()

    /**
     * Reads all nine sections from the database under the same names and order as legacy, so the
     * result can be set beside the legacy string, as V2Schema11ImportResult holds them.
     */
    fun target(database: SupportSQLiteDatabase): String = LogicalDigestBuilder().apply {
        add(database, "boards", TARGET_BOARDS)
        add(database, "threads", TARGET_THREADS)
        add(database, "responses", TARGET_RESPONSES)
        add(database, "anchors", TARGET_ANCHORS)
        add(database, "history", TARGET_HISTORY)
        add(database, "favorite_boards", TARGET_FAVORITE_BOARDS)
        add(database, "favorite_threads", TARGET_FAVORITE_THREADS)
        add(database, "ng_settings", TARGET_NG_SETTINGS)
        add(database, "ng_keywords", TARGET_NG_KEYWORDS)
    }.finish()

    // Excludes overseas areas from the legacy data.
    private const val VALID_LEGACY_AREA = "LOWER(a.area_id) != 'oversea' AND INSTR(LOWER(a.source_url), '/overarea') = 0"
    /**
     * Boards with no matching area row are dropped by the INNER JOIN. Boards whose area has a NULL
     * area_id or source_url are also dropped, because the NULL comparisons in VALID_LEGACY_AREA
     * make the WHERE fail.
     */
    private val LEGACY_BOARDS = """
        SELECT b.board_id, b.name, b.last_fetched_at, b.last_favorite_refreshed_at
        FROM boards b
        INNER JOIN areas a ON a.area_id = b.area_id
        WHERE $VALID_LEGACY_AREA
        ORDER BY b.board_id
    """.trimIndent()
    /**
     * source_board_id fills the position of the legacy board_id column, and only 'bakusai' boards
     * are included.
     */
    private val TARGET_BOARDS = """
        SELECT source_board_id, canonical_name, last_fetched_at, last_favorite_refreshed_at
        FROM boards
        WHERE source = 'bakusai'
        ORDER BY source_board_id
    """.trimIndent()
    /**
     * The seventh column reports the larger of the stored total and the favorite state's last
     * known response number. For example, total_responses 120 with last_known_response_no 150
     * gives 150, and a NULL total with 5 gives 5 through COALESCE. A thread with no state row,
     * kept by the LEFT JOIN, gives total_responses unchanged.
     */
    private val LEGACY_THREADS = """
        SELECT
            t.thread_id,
            t.board_id,
            t.title,
            t.created_at_raw,
            t.last_updated_at_raw,
            t.last_response_no,
            CASE
                WHEN s.last_known_response_no IS NOT NULL
                 AND s.last_known_response_no > COALESCE(t.total_responses, 0)
                    THEN s.last_known_response_no
                ELSE t.total_responses
            END,
            t.view_count,
            t.last_fetched_at,
            t.last_updated_at,
            t.series_key,
            t.storage_tier,
            t.ng_evaluated_version
        FROM threads t
        INNER JOIN boards b ON b.board_id = t.board_id
        INNER JOIN areas a ON a.area_id = b.area_id
        LEFT JOIN favorite_thread_states s ON s.thread_id = t.thread_id
        WHERE $VALID_LEGACY_AREA
        ORDER BY t.thread_id
    """.trimIndent()
    /**
     * Joins on board_key to emit source_board_id in the board column, and requires both the thread
     * and its board to be 'bakusai' rows.
     */
    private val TARGET_THREADS = """
        SELECT
            t.source_thread_id,
            b.source_board_id,
            t.title,
            t.created_at_raw,
            t.last_updated_at_raw,
            t.last_response_no,
            t.total_responses,
            t.view_count,
            t.last_fetched_at,
            t.last_updated_at,
            t.series_key,
            t.storage_tier,
            t.ng_evaluated_version
        FROM threads t
        INNER JOIN boards b ON b.board_key = t.board_key
        WHERE t.source = 'bakusai' AND b.source = 'bakusai'
        ORDER BY t.source_thread_id
    """.trimIndent()
    /**
     * Area filtering goes through the owning thread and board, so responses of threads in excluded
     * areas are left out. Sorting by thread and then response number fixes the row order.
     */
    private val LEGACY_RESPONSES = """
        SELECT
            r.thread_id,
            r.response_no,
            r.author,
            r.posted_at_raw,
            r.body_raw,
            r.body_normalized,
            r.is_deleted,
            r.source_page,
            r.hidden_by_ng
        FROM responses r
        INNER JOIN threads t ON t.thread_id = r.thread_id
        INNER JOIN boards b ON b.board_id = t.board_id
        INNER JOIN areas a ON a.area_id = b.area_id
        WHERE $VALID_LEGACY_AREA
        ORDER BY r.thread_id, r.response_no
    """.trimIndent()
    /**
     * Rows are keyed by the thread's source_thread_id rather than thread_key, so they align with
     * the legacy thread_id column.
     */
    private val TARGET_RESPONSES = """
        SELECT
            t.source_thread_id,
            r.response_no,
            r.author,
            r.posted_at_raw,
            r.body_raw,
            r.body_normalized,
            r.is_deleted,
            r.source_page,
            r.hidden_by_ng
        FROM responses r
        INNER JOIN threads t ON t.thread_key = r.thread_key
        ORDER BY t.source_thread_id, r.response_no
    """.trimIndent()
    /**
     * Rows are sorted by thread, then source and target response numbers; anchor_text is not a
     * sort key.
     */
    private val LEGACY_ANCHORS = """
        SELECT ra.thread_id, ra.source_response_no, ra.target_response_no, ra.anchor_text
        FROM response_anchors ra
        INNER JOIN threads t ON t.thread_id = ra.thread_id
        INNER JOIN boards b ON b.board_id = t.board_id
        INNER JOIN areas a ON a.area_id = b.area_id
        WHERE $VALID_LEGACY_AREA
        ORDER BY ra.thread_id, ra.source_response_no, ra.target_response_no
    """.trimIndent()
    private val TARGET_ANCHORS = """
        SELECT t.source_thread_id, ra.source_response_no, ra.target_response_no, ra.anchor_text
        FROM response_anchors ra
        INNER JOIN threads t ON t.thread_key = ra.thread_key
        ORDER BY t.source_thread_id, ra.source_response_no, ra.target_response_no
    """.trimIndent()
    private val LEGACY_HISTORY = """
        SELECT h.thread_id, h.last_opened_at
        FROM thread_history h
        INNER JOIN threads t ON t.thread_id = h.thread_id
        INNER JOIN boards b ON b.board_id = t.board_id
        INNER JOIN areas a ON a.area_id = b.area_id
        WHERE $VALID_LEGACY_AREA
        ORDER BY h.thread_id
    """.trimIndent()
    private val TARGET_HISTORY = """
        SELECT t.source_thread_id, h.last_opened_at
        FROM thread_history h
        INNER JOIN threads t ON t.thread_key = h.thread_key
        ORDER BY t.source_thread_id
    """.trimIndent()
    /**
     * Legacy favorite boards are marked by is_favorite = 1 on boards, while the target reads them
     * from a separate favorite_boards table.
     */
    private val LEGACY_FAVORITE_BOARDS = """
        SELECT b.board_id
        FROM boards b
        INNER JOIN areas a ON a.area_id = b.area_id
        WHERE b.is_favorite = 1 AND $VALID_LEGACY_AREA
        ORDER BY b.board_id
    """.trimIndent()
    private val TARGET_FAVORITE_BOARDS = """
        SELECT b.source_board_id
        FROM favorite_boards f
        INNER JOIN boards b ON b.board_key = f.board_key
        ORDER BY b.source_board_id
    """.trimIndent()
    /**
     * A favorite thread with a NULL favorite_added_at reports 0, pairing with f.added_at on the
     * target side.
     */
    private val LEGACY_FAVORITE_THREADS = """
        SELECT t.thread_id, COALESCE(t.favorite_added_at, 0)
        FROM threads t
        INNER JOIN boards b ON b.board_id = t.board_id
        INNER JOIN areas a ON a.area_id = b.area_id
        WHERE t.is_favorite = 1 AND $VALID_LEGACY_AREA
        ORDER BY t.thread_id
    """.trimIndent()
    private val TARGET_FAVORITE_THREADS = """
        SELECT t.source_thread_id, f.added_at
        FROM favorite_threads f
        INNER JOIN threads t ON t.thread_key = f.thread_key
        ORDER BY t.source_thread_id
    """.trimIndent()
    /**
     * NG settings and keywords use the same SQL on both sides, with no area filter or id
     * translation. These raw strings skip trimIndent, which changes only whitespace.
     */
    private const val LEGACY_NG_SETTINGS = """
        SELECT setting_id, current_ng_version, updated_at
        FROM ng_settings
        ORDER BY setting_id
    """
    private const val TARGET_NG_SETTINGS = """
        SELECT setting_id, current_ng_version, updated_at
        FROM ng_settings
        ORDER BY setting_id
    """
    private const val LEGACY_NG_KEYWORDS = """
        SELECT keyword_id, keyword, enabled, deleted, created_at, updated_at
        FROM ng_keywords
        ORDER BY keyword_id
    """
    private const val TARGET_NG_KEYWORDS = """
        SELECT keyword_id, keyword, enabled, deleted, created_at, updated_at
        FROM ng_keywords
        ORDER BY keyword_id
    """
}
