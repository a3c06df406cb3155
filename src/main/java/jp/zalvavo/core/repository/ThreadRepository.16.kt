package jp.zalvavo.core.repository

import androidx.room.withTransaction
import jp.zalvavo.core.database.ThreadEntity
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.parser.RuleBasedThreadRelationExtractor
import org.jsoup.nodes.Document

class ThreadRepository(
    internal val database: V2Database,
    internal val boardRelocation: ThreadBoardRelocation,
) {
    private val threadRelationExtractor = RuleBasedThreadRelationExtractor()

    /**
     * HTMLから前後スレを抽出し、関連スレと現在のスレの関連情報を保存する。
     */
    internal suspend fun mergeThreadRelations(threadId: String, document: Document) {
        val current = database.threadDao().getThread(threadId) ?: return
        val relation = threadRelationExtractor.extract(current.sourceUrl, document)
        val previous = relationEntity(threadId, relation.previousThreadId, relation.previousThreadTitle, relation.previousThreadUrl)
        val next = relationEntity(threadId, relation.nextThreadId, relation.nextThreadTitle, relation.nextThreadUrl)
        val related = listOfNotNull(previous, next)
        // With nothing to link, no transaction is opened.
        if (related.isEmpty()) return
        // Relocations are prepared before the transaction opens and applied first inside it, so
        // the rows read below already reflect any board moves.
        val relocations = boardRelocation.prepare(related)
        database.withTransaction {
            boardRelocation.apply(relocations)
            // Re-read inside the transaction after relocation; if the current thread is gone by
            // then, nothing is written.
            val latest = database.threadDao().getThread(threadId) ?: return@withTransaction
            val now = System.currentTimeMillis()
            related.forEach { item ->
                val route = requireNotNull(BoardMoveEvidence.route(item.sourceUrl))
                database.catalogDao().ensureSearchBoardRoute(
                    route = route,
                    displayName = "板 ${route.boardId}",
                    capturedAt = now,
                )
                val stored = database.threadDao().getThread(item.threadId)
                // Only newly created rows get lastSeenAt here; existing related rows keep theirs.
                val upsert = if (stored == null) item.copy(lastSeenAt = now) else {
                    // A stored title is kept unless it is a placeholder or only the generic
                    // previous/next label; the URL is always replaced by the one from this page.
                    val title = stored.title.takeIf { !it.isThreadTitlePlaceholder() && it !in setOf("前スレ", "次スレ") }
                        ?: item.title
                    stored.copy(title = title, sourceUrl = item.sourceUrl)
                }
                database.threadDao().upsertThreads(listOf(upsert), overwrite = true)
            }
            // A side absent from this page keeps its stored link; a found side with no extracted
            // title keeps the old title.
            database.threadDao().upsertThreads(
                listOf(
                    latest.copy(
                        previousThreadId = previous?.threadId ?: latest.previousThreadId,
                        previousThreadTitle = if (previous == null) latest.previousThreadTitle
                        else relation.previousThreadTitle ?: latest.previousThreadTitle,
                        previousThreadUrl = previous?.sourceUrl ?: latest.previousThreadUrl,
                        nextThreadId = next?.threadId ?: latest.nextThreadId,
                        nextThreadTitle = if (next == null) latest.nextThreadTitle
                        else relation.nextThreadTitle ?: latest.nextThreadTitle,
                        nextThreadUrl = next?.sourceUrl ?: latest.nextThreadUrl,
                        lastSeenAt = now,
                    ),
                ),
            )
        }
    }

    /**
     * タイトルが暫定値のとき、HTMLから抽出したタイトルで更新する。
     */
    internal suspend fun updateThreadTitleFromHtmlIfNeeded(
        threadId: String,
        document: Document,
    ) {
        val current = database.threadDao().getThread(threadId) ?: return
        if (!current.title.isThreadTitlePlaceholder()) return
        val parsedTitle = extractThreadTitleFromDocument(document) ?: return
        // Avoids replacing one placeholder with another while bumping lastSeenAt.
        if (parsedTitle.isThreadTitlePlaceholder()) return
        database.threadDao().upsertThreads(
            threads = listOf(
                current.copy(
                    title = parsedTitle,
                    lastSeenAt = System.currentTimeMillis(),
                ),
            ),
        )
    }

    /**
     * 関連スレ情報を Room 保存用 Entity へ変換する。関連スレがなければ null を返す。
     */
    private fun relationEntity(
        currentId: String,
        relatedId: String?,
        relatedTitle: String?,
        relatedUrl: String?,
    ): ThreadEntity? {
        // Self-links and entries missing an ID or URL are dropped, so a thread never lists itself.
        if (relatedId == null || relatedId == currentId || relatedUrl == null) return null
        val route = requireNotNull(BoardMoveEvidence.route(relatedUrl)) { "前後スレのURLを確認できません。" }
        // Throws when the URL names a different thread than the extracted ID, aborting the merge
        // before any write.
        check(route.threadId == relatedId) { "前後スレのIDが一致しません。" }
        return ThreadEntity(
            threadId = relatedId,
            boardId = requireNotNull(route.boardId),
            title = relatedTitle ?: "スレッド",
            sourceUrl = route.threadReadUrl(),
        )
    }

}
