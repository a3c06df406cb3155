/*
 * Binds V2ImportDao.insertThreads to one DAO instance as a suspend function value that takes
 * thread entities and returns List<Long>.
 */
package jp.zalvavo.core.database.v2.bootstrap

import jp.zalvavo.core.database.v2.V2ImportDao
import jp.zalvavo.core.database.v2.V2ThreadEntity
import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [V2ImportDao.insertThreads]. */
private class InsertThreads(
    receiver: V2ImportDao,
) : FunctionReferenceImpl(
    2,
    receiver,
    V2ImportDao::class.java,
    "insertThreads",
    "insertThreads(Ljava/util/List;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0,
), suspend (List<V2ThreadEntity>) -> List<Long> {
    /**
     * Delegates directly to the DAO on the caller's coroutine, adding no batching or filtering of
     * its own.
     */
    override suspend operator fun invoke(list: List<V2ThreadEntity>): List<Long> =
        (this.receiver as V2ImportDao).insertThreads(list)
}
