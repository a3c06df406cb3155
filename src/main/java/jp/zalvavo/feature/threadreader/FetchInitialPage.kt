/*
 * Delegates to the repository's fetchResponsePage with the thread id and initial response number,
 * returning its Int result unchanged.
 */
package jp.zalvavo.feature.threadreader

import jp.zalvavo.core.repository.ThreadRepository

suspend fun fetchInitialPage(
    repository: ThreadRepository,
    threadId: String,
    initialResponseNo: Int,
): Int = repository.fetchResponsePage(
    threadId = threadId,
    responseNo = initialResponseNo,
)
