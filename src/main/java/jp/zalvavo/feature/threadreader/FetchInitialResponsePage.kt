/*
 * Resolves the page holding a response number; a null result passes straight through from the
 * repository.
 */
package jp.zalvavo.feature.threadreader

import jp.zalvavo.core.repository.ThreadRepository

internal suspend fun fetchInitialResponsePage(
    repository: ThreadRepository,
    threadId: String,
    initialResponseNo: Int
): Int? = repository.fetchResponsePage(threadId, initialResponseNo)
