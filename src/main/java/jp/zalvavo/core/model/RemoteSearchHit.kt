/*
 * One remote search result: a thread's route and metadata, optionally with a matched response.
 */
package jp.zalvavo.core.model

import jp.zalvavo.core.database.v2.SourceRoute

data class RemoteSearchHit(
    val route: SourceRoute,
    val threadTitle: String,
    val boardName: String,
    val postedAtRaw: String?,
    val totalResponses: Int? = null,
    val viewCount: Int? = null,
    val response: ResponseSearchMatch? = null,
) {
    /**
     * Colon-joined source, board, thread and response id; without a response the id ends in an
     * empty segment.
     */
    val resultId: String
        get() =
            listOf(
                route.source,
                route.boardId,
                route.threadId,
                response?.rid.orEmpty(),
            ).joinToString(":")
}
