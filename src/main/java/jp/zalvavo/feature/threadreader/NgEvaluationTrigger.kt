/*
 * Invoking this asks the repository to ensure NG evaluation for the thread fixed at construction.
 */
package jp.zalvavo.feature.threadreader

import jp.zalvavo.core.repository.ThreadRepository

private class NgEvaluationTrigger(
    private val repository: ThreadRepository,
    private val threadId: String,
) {
    suspend operator fun invoke(threadEntryKey: Long) {
        repository.ensureNgEvaluated(threadId)
    }
}
