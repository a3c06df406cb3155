/*
 * Binds V2ImportDao.insertBoardPlacements to one DAO instance as a suspend function value; like
 * InsertThreadLinks, it yields Unit rather than List<Long>.
 */
package jp.zalvavo.core.database.v2.bootstrap

import jp.zalvavo.core.database.v2.V2BoardPlacementEntity
import jp.zalvavo.core.database.v2.V2ImportDao
import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [V2ImportDao.insertBoardPlacements]. */
private class InsertBoardPlacements(
    receiver: V2ImportDao,
) : FunctionReferenceImpl(
    2,
    receiver,
    V2ImportDao::class.java,
    "insertBoardPlacements",
    "insertBoardPlacements(Ljava/util/List;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0,
), suspend (List<V2BoardPlacementEntity>) -> Unit {
    /**
     * Forwards the list unchanged to the cast receiver, so no per-row result comes back to the
     * caller.
     */
    override suspend operator fun invoke(list: List<V2BoardPlacementEntity>): Unit =
        (this.receiver as V2ImportDao).insertBoardPlacements(list)
}
