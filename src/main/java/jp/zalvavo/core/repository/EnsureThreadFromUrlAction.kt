/*
 * Registers a thread from its URL. The URL is parsed into a route whose thread and board must
 * match the given ids. Board moves are worked out first, and then one transaction applies them and
 * records the board and thread references.
 */
package jp.zalvavo.core.repository

import androidx.room.withTransaction
import jp.zalvavo.core.database.ThreadEntity

internal class EnsureThreadFromUrlAction(
    private val sourceUrl: String,
    private val threadId: String,
    private val boardId: String,
    private val repository: ThreadRepository,
    private val title: String,
) {
    suspend operator fun invoke(): Long {
        val route = requireNotNull(BoardMoveEvidence.route(sourceUrl)) { "スレッドURLを確認できません。" }
        check(route.threadId == threadId && route.boardId == boardId) { "スレッドURLの所属が一致しません。" }
        // Moves are prepared before the transaction starts, so only applying them runs inside it.
        val moves = repository.boardRelocation.prepare(listOf(ThreadEntity(threadId, boardId, title, sourceUrl)))
        return repository.database.withTransaction {
            repository.boardRelocation.apply(moves)
            repository.database.catalogDao().ensureSearchBoardRoute(route, "板 $boardId", System.currentTimeMillis())
            // This call's Long is what the transaction returns.
            repository.database.threadDao().ensureSearchThreadReference(route, title, null, null, System.currentTimeMillis())
        }
    }
}
