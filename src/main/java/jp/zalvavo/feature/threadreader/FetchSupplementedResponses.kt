/*
 * Asks the repository to supplement a thread's reader responses, passing the current
 * open-at-latest flag, and returns the repository's Int result unchanged.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState

import jp.zalvavo.core.repository.ThreadRepository

private suspend fun fetchSupplementedResponses(
    repository: ThreadRepository,
    threadId: String,
    startedAtLatestOnOpen: MutableState<Boolean>,
): Int =
    repository.supplementReaderResponses(
        threadId,
        startedAtLatestOnOpen.value,
    )
