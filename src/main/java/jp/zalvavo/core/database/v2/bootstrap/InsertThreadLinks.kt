/*
 * Binds V2ImportDao.insertThreadLinks to one DAO instance as a suspend function value; like
 * InsertBoardPlacements, it yields Unit instead of a list.
 */
package jp.zalvavo.core.database.v2.bootstrap

import jp.zalvavo.core.database.v2.V2ImportDao
import jp.zalvavo.core.database.v2.V2ThreadLinkEntity
import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [V2ImportDao.insertThreadLinks]. */
private class InsertThreadLinks(
    receiver: V2ImportDao,
) : FunctionReferenceImpl(
    2,
    receiver,
    V2ImportDao::class.java,
    "insertThreadLinks",
    "insertThreadLinks(Ljava/util/List;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0,
), suspend (List<V2ThreadLinkEntity>) -> Unit {
    /**
     * Suspends until the DAO call finishes, then returns Unit; failures from the DAO propagate
     * unchanged.
     */
    override suspend operator fun invoke(list: List<V2ThreadLinkEntity>): Unit =
        (this.receiver as V2ImportDao).insertThreadLinks(list)
}
