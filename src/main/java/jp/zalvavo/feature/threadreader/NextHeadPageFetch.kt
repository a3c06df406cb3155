/*
 * Wraps repository.fetchNextHeadPage for a fixed thread and page as a suspend function object that
 * returns its Int result.
 */
package jp.zalvavo.feature.threadreader

import jp.zalvavo.core.repository.ThreadRepository

private class NextHeadPageFetch(
    private val repository: ThreadRepository,
    private val threadId: String,
    private val nextPage: Int,
) : suspend () -> kotlin.Int {
    override suspend fun invoke(): kotlin.Int = repository.fetchNextHeadPage(threadId, nextPage)
}
