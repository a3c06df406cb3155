/*
 * Wraps repository.fetchResponsePage for a fixed thread and response number as a suspend function
 * object that returns its Int result.
 */
package jp.zalvavo.feature.threadreader

import jp.zalvavo.core.repository.ThreadRepository

internal class ResponsePageFetch(
    private val repository: ThreadRepository,
    private val threadId: String,
    private val responseNo: Int,
) : suspend () -> kotlin.Int {
    override suspend fun invoke(): kotlin.Int = repository.fetchResponsePage(threadId, responseNo)
}
