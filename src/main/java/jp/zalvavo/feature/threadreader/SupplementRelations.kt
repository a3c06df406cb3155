/*
 * Thin suspend wrapper that forwards the thread ID to the repository's relation-supplement call.
 */
package jp.zalvavo.feature.threadreader

import jp.zalvavo.core.repository.ThreadRepository

internal suspend fun supplementRelations(repository: ThreadRepository, threadId: String) {
    repository.supplementReaderRelations(threadId)
}
