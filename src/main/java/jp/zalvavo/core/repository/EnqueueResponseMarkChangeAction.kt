/*
 * Saves a color mark on one thread response once the previous job finishes, and turns any failure,
 * including a missing thread, into a failed Result.
 */
package jp.zalvavo.core.repository

import jp.zalvavo.core.model.ResponseMarkColor
import kotlinx.coroutines.Job

internal class EnqueueResponseMarkChangeAction(
    private val previous: Job?,
    private val repository: ThreadRepository,
    private val threadId: String,
    private val responseNo: Int,
    private val color: ResponseMarkColor,
) {
    suspend operator fun invoke(): Result<Unit> {
        // Waiting for the previous job keeps mark changes in order, so an older write cannot
        // finish after this one.
        previous?.join()
        return runCatching {
            val amount = repository.database.responseMarkDao().setMark(threadId, responseNo, color, System.currentTimeMillis())
            check(amount) { "スレッドが見つからないためマークを保存できません" }
        }
    }
}
