/*
 * Asks the repository to run a debug probe of a thread's write URL.
 */
package jp.zalvavo.feature.threadreader

import jp.zalvavo.core.repository.ThreadRepository

internal suspend fun probeWriteUrl(
    repository: ThreadRepository,
    threadId: String,
    browserUrl: String?,
    browserProbeUrl: String?
) {
    // Uses browserUrl when there is no probe URL. If both are null, writeUrl is null.
    val writeUrl = browserProbeUrl ?: browserUrl
    repository.probeWriteUrlForDebug(
        threadId = threadId,
        browserUrl = browserUrl,
        writeUrl = writeUrl
    )
}
