/*
 * Stores the highest response number in the list as the thread's read position, then runs the back
 * callback.
 */
package jp.zalvavo.feature.threadreader

import jp.zalvavo.core.repository.ThreadRepository

suspend fun markThreadReadAndBack(
    repository: ThreadRepository?,
    threadId: String?,
    responses: List<ResponseUi>,
    onBack: () -> Unit
) {
    val lastReadNumber = responses.maxOfOrNull { it.number }
    if (lastReadNumber != null) {
        repository!!.markThreadRead(threadId!!, lastReadNumber)
    }
    onBack()
}
