/*
 * Moves a stored thread to another board, but only after fetched pages confirm the move. The
 * prepare, prepareFromReader and prepareCanonical methods each read a snapshot of the thread and
 * its routes in a short transaction, then call verify. For every stored route URL, verify fetches
 * the page or reuses the reader page, and it requires each destination to land on the expected
 * board and category. Later, inside a transaction the caller has already opened, apply or
 * requireUnchanged reads the snapshot again and compares it with the captured one, so edits made
 * in between abort the write. The thread's favorite-group assignment is carried over to the
 * destination board.
 */
package jp.zalvavo.core.repository

import androidx.room.withTransaction
import jp.zalvavo.core.database.ThreadEntity
import jp.zalvavo.core.database.v2.SourceRoute
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.network.HtmlFetcher
import jp.zalvavo.core.network.HtmlPage

class ThreadBoardRelocation(
    private val database: V2Database,
    private val fetcher: HtmlFetcher,
) {
    /**
     * The getter reads writableDatabase again on each access instead of keeping a reference.
     */
    private val sql get() = database.openHelper.writableDatabase

    /**
     * Returns null when no bakusai thread has this source id; the return inside use is non-local
     * because use is inline. Routes are ordered by key so that later index pairing with
     * destinations stays stable.
     */
    private fun snapshot(threadId: String): BoardMoveSnapshot? {
        val base = sql.query(
            "SELECT t.thread_key, t.board_key, b.source_board_id FROM threads t " +
                "JOIN boards b ON b.board_key=t.board_key WHERE t.source='bakusai' AND t.source_thread_id=?",
            arrayOf<Any?>(threadId),
        ).use { cursor -> if (cursor.moveToFirst()) Triple(cursor.getLong(0), cursor.getLong(1), cursor.getString(2)) else return null }
        val routes = sql.query(
            "SELECT thread_route_key, board_route_key, source_url FROM thread_routes WHERE thread_key=? ORDER BY thread_route_key",
            arrayOf<Any?>(base.first),
        ).use { cursor -> buildList { while (cursor.moveToNext()) add(BoardMoveRoute(cursor.getLong(0), cursor.getLong(1), cursor.getString(2))) } }
        return BoardMoveSnapshot(base.first, base.second, base.third, routes)
    }

    /**
     * Duplicate thread ids are dropped. A thread that is not stored, or whose stored board already
     * equals the incoming board, yields nothing. An incoming URL that cannot be parsed, or that
     * disagrees with the entity's ids, throws instead of being skipped.
     */
    suspend fun prepare(threads: List<ThreadEntity>): List<VerifiedBoardMove> =
        threads
            .distinctBy { thread -> thread.threadId }
            .mapNotNull { thread ->
                val current = database.withTransaction { snapshot(thread.threadId) } ?: return@mapNotNull null
                if (current.boardId == thread.boardId) return@mapNotNull null
                val incoming = BoardMoveEvidence.route(thread.sourceUrl)
                    ?: error("Thread source ID collision: ${thread.threadId}: 取得先のURLを確認できません。")
                check(incoming.boardId == thread.boardId && incoming.threadId == thread.threadId)
                verify(thread.threadId, current, incoming)
            }

    /**
     * A move is only assumed when the requested URL and the final page URL name different boards.
     * The final URL must also keep the same thread id and differ from the stored board, otherwise
     * the result is null.
     */
    suspend fun prepareFromReader(threadId: String, page: HtmlPage): VerifiedBoardMove? {
        val requested = BoardMoveEvidence.route(page.requestedUrl) ?: return null
        val discovered = BoardMoveEvidence.route(page.url) ?: return null
        if (requested.boardId == discovered.boardId) return null
        val current = database.withTransaction { snapshot(threadId) } ?: return null
        if (discovered.threadId != threadId || discovered.boardId == current.boardId) return null
        return verify(threadId, current, discovered, readerPage = page)
    }

    /**
     * When the page URL's board equals the stored board, nothing moves and the result is null.
     * Otherwise the page must route to newThreadId, or check throws.
     */
    suspend fun prepareCanonical(threadId: String, newThreadId: String, page: HtmlPage): VerifiedBoardMove? {
        val current = database.withTransaction { snapshot(threadId) } ?: return null
        val discovered = BoardMoveEvidence.route(page.url)
        val requestedBoard = SourceRoute.parse(page.url)?.boardId
        if (requestedBoard == current.boardId) return null
        check(discovered != null && discovered.threadId == newThreadId) { "正規スレッドの移動先を確認できません。" }
        return verify(threadId, current, discovered, readerPage = page, canonicalThreadId = newThreadId)
    }

    /**
     * Meant to run inside the writing transaction. A snapshot that differs in any board, key or
     * route from the verified one throws.
     */
    fun requireUnchanged(move: VerifiedBoardMove) {
        check(database.inTransaction())
        check(snapshot(move.threadId) == move.before) {
            "転送確認中に保存情報が変わりました。再更新してください。"
        }
    }

    /**
     * Runs inside a transaction and does nothing unless the old thread is a favorite. It copies
     * the old board's group rows onto the board route named by canonicalUrl, then removes the old
     * favorite row.
     */
    fun prepareCanonicalFavoriteReplacement(oldThreadId: String, canonicalUrl: String) {
        check(database.inTransaction())
        val old = snapshot(oldThreadId) ?: return
        if (!sql.query("SELECT 1 FROM favorite_threads WHERE thread_key=?",
                arrayOf<Any?>(old.threadKey)).use { it.moveToFirst() }) return
        val route = requireNotNull(SourceRoute.parse(canonicalUrl))
        val target = sql.query(
            "SELECT br.board_key,br.board_route_key FROM board_routes br JOIN boards b ON b.board_key=br.board_key " +
                "JOIN areas a ON a.area_key=br.area_key WHERE b.source='bakusai' AND b.source_board_id=? AND a.source_acode=? " +
                "AND a.source_ctrid=? AND br.source_category_id=?",
            arrayOf<Any?>(requireNotNull(route.boardId), route.acode, route.ctrid, requireNotNull(route.categoryId)),
        ).use { cursor ->
            check(cursor.moveToFirst()) { "正規スレッドの板経路が見つかりません。" }
            cursor.getLong(0) to cursor.getLong(1)
        }
        // INSERT OR IGNORE leaves an existing group assignment for the target board in place.
        sql.execSQL(
            "INSERT OR IGNORE INTO favorite_thread_group_boards(" +
                "board_key,favorite_group_key,preferred_board_route_key,assigned_at) " +
                "SELECT ?,favorite_group_key,?,assigned_at FROM favorite_thread_group_boards WHERE board_key=?",
            arrayOf<Any?>(target.first, target.second, old.boardKey),
        )
        sql.execSQL("DELETE FROM favorite_threads WHERE thread_key=?",
            arrayOf<Any?>(old.threadKey))
    }

    private suspend fun verify(
        threadId: String,
        snapshot: BoardMoveSnapshot,
        sourceRoute: SourceRoute,
        readerPage: HtmlPage? = null,
        canonicalThreadId: String? = null,
    ): VerifiedBoardMove {
        // Every failed check below raises this same message, and stored data is left untouched.
        fun rejected(): Nothing = error(
            "Thread source ID collision: $threadId: 板移動の転送先を確認できません。保存済みデータを保持しました。",
        )
        // With no stored routes there would be nothing to compare against, so the move is
        // rejected.
        check(snapshot.routes.isNotEmpty()) { rejected() }
        val destinations = snapshot.routes.map { route ->
            val old = requireNotNull(BoardMoveEvidence.route(route.url)) { rejected() }
            check(old.boardId == snapshot.boardId && old.threadId == threadId) { rejected() }
            // The reader page is reused only when its requested URL parses to exactly this stored
            // route; otherwise the route URL is fetched.
            val page = readerPage?.takeIf { BoardMoveEvidence.route(it.requestedUrl) == old }
                ?: fetcher.fetch(route.url)
            val destination = requireNotNull(
                BoardMoveEvidence.destination(route.url, page, canonicalThreadId = canonicalThreadId),
            ) { rejected() }
            // Each destination must match the expected board and category. The thread id is not
            // compared here.
            check(destination.boardId == sourceRoute.boardId &&
                destination.categoryId == sourceRoute.categoryId) { rejected() }
            destination
        }
        // Two stored routes redirecting to the same destination, or none reaching sourceRoute,
        // rejects the move. Destinations keep the order of snapshot.routes.
        check(destinations.distinct().size == destinations.size &&
            destinations.contains(sourceRoute)) { rejected() }
        return VerifiedBoardMove(threadId, snapshot, destinations)
    }

    /**
     * Requires the caller's open transaction, so every move in the list commits or rolls back
     * together.
     */
    suspend fun apply(moves: List<VerifiedBoardMove>) {
        check(database.inTransaction())
        moves.forEach { move ->
            val current = checkNotNull(snapshot(move.threadId)) {
                "移動対象のスレッドがなくなりました。再更新してください。"
            }
            // A thread already on the first destination's board is skipped, so reapplying a move
            // is harmless.
            if (current.boardId == move.destinations.first().boardId) return@forEach
            // Any other difference from the verified snapshot means the data changed after the
            // pages were fetched.
            check(current == move.before) {
                "板移動の確認中に保存情報が変わりました。もう一度更新してください。"
            }
            val now = System.currentTimeMillis()
            // routeIds follows destinations order, which follows snapshot.routes, so
            // routeIds[index] pairs with current.routes[index] below. For example, with two
            // routes, route 0 takes routeIds[0] and destinations[0].
            val routeIds = move.destinations.map { destination ->
                database.catalogDao().ensureSearchBoardRoute(destination, "板 ${destination.boardId}", now)
            }
            // The new board key comes from the first route; verify already required every
            // destination to share its board id.
            val boardKey = sql.query(
                "SELECT board_key FROM board_routes WHERE board_route_key=?",
                arrayOf<Any?>(routeIds.first()),
            ).use { cursor ->
                check(cursor.moveToFirst())
                cursor.getLong(0)
            }
            prepareFavoriteGroup(current, boardKey, routeIds)
            // Deferring foreign-key checks to commit lets the thread and route rows point at the
            // new board before every row is updated.
            sql.execSQL("PRAGMA defer_foreign_keys = ON")
            sql.execSQL("UPDATE threads SET board_key=? WHERE thread_key=?",
                arrayOf<Any?>(boardKey, current.threadKey))
            // Each route gets its new URL, and its list position is cleared because it no longer
            // applies to the new board.
            current.routes.forEachIndexed { index, route ->
                sql.execSQL(
                    "UPDATE thread_routes SET board_key=?, board_route_key=?, source_url=?, " +
                        "thread_list_page=NULL, thread_list_order=NULL WHERE thread_route_key=? AND thread_key=?",
                    arrayOf<Any?>(boardKey, routeIds[index], move.destinations[index].threadReadUrl(),
                        route.key, current.threadKey),
                )
            }
        }
    }

    private fun prepareFavoriteGroup(
        snapshot: BoardMoveSnapshot,
        targetBoardKey: Long,
        targetKeys: List<Long>,
    ) {
        // A thread that is not a favorite has no group to carry over, so the whole method returns.
        val preferred = sql.query(
            "SELECT preferred_thread_route_key FROM favorite_threads WHERE thread_key=?",
            arrayOf<Any?>(snapshot.threadKey),
        ).use { cursor -> if (cursor.moveToFirst()) cursor.getLong(0) else return }
        // A favorite thread's current board must have a group row, otherwise the move throws.
        val sourceGroup = sql.query(
            "SELECT favorite_group_key, assigned_at FROM favorite_thread_group_boards WHERE board_key=?",
            arrayOf<Any?>(snapshot.boardKey),
        ).use { cursor ->
            check(cursor.moveToFirst()) { "元の板のグループ設定が見つかりません。" }
            cursor.getLong(0) to cursor.getLong(1)
        }
        val targetGroup = sql.query(
            "SELECT favorite_group_key FROM favorite_thread_group_boards WHERE board_key=?",
            arrayOf<Any?>(targetBoardKey),
        ).use { cursor -> if (cursor.moveToFirst()) cursor.getLong(0) else null }
        // When the target board has no group, it joins the source group and keeps its assignment
        // time. The preferred route is mapped by index: if preferred is route 1 in the snapshot,
        // targetKeys[1] is used.
        if (targetGroup == null) {
            val preferredIndex = snapshot.routes.indexOfFirst { it.key == preferred }.also { check(it >= 0) }
            sql.execSQL(
                "INSERT INTO favorite_thread_group_boards(board_key,favorite_group_key,preferred_board_route_key,assigned_at) VALUES(?,?,?,?)",
                arrayOf<Any?>(targetBoardKey, sourceGroup.first, targetKeys[preferredIndex], sourceGroup.second),
            )
            return
        }
        // When the target already belongs to another group, that group must hold fewer than 100
        // favorite threads. For example, a count of 99 passes and 100 throws.
        if (targetGroup != sourceGroup.first) {
            val count = sql.query(
                "SELECT COUNT(*) FROM favorite_threads f JOIN threads t ON t.thread_key=f.thread_key " +
                    "JOIN favorite_thread_group_boards a ON a.board_key=t.board_key WHERE a.favorite_group_key=?",
                arrayOf<Any?>(targetGroup),
            ).use { cursor -> cursor.moveToFirst(); cursor.getInt(0) }
            check(count < 100) {
                "移動先の板のグループが上限に達しています。空きを作って再更新してください。保存済みデータは保持しています。"
            }
        }
    }
}
