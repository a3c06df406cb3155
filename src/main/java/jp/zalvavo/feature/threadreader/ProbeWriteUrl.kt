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
    // Uses browserUrl when there is no probe URL. If both are null, nothing is probed.
    val writeUrl = browserProbeUrl ?: browserUrl ?: return
    repository.probeWriteUrlForDebug(
        threadId = threadId,
        url = browserUrl ?: writeUrl,
        probeUrl = writeUrl
    )
}
