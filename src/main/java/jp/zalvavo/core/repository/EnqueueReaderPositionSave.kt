/*
 * Saves a thread's reader position only after the earlier write job finishes, logging and dropping
 * ordinary failures.
 */
package jp.zalvavo.core.repository

import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job

internal suspend fun ThreadRepository.enqueueReaderPositionSave(
    previousWrite: Job?,
    threadId: String,
    lastReadNo: Int,
    now: Long,
) {
    previousWrite?.join()
    try {
        database.threadDao().saveReaderPosition(threadId, lastReadNo, now)
    } catch (cancellation: CancellationException) {
        // Rethrown so the broad Exception catch below cannot swallow coroutine cancellation.
        throw cancellation
    } catch (exception: Exception) {
        Log.w("ReaderPosition", "Could not save reader position", exception)
    }
}
