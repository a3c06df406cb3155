/*
 * Binds V2ImportDao.insertBoardRoutes to one DAO instance as a suspend function value from board
 * route entities to List<Long>.
 */
package jp.zalvavo.core.database.v2.bootstrap

import jp.zalvavo.core.database.v2.V2BoardRouteEntity
import jp.zalvavo.core.database.v2.V2ImportDao
import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [V2ImportDao.insertBoardRoutes]. */
private class InsertBoardRoutes(
    receiver: V2ImportDao,
) : FunctionReferenceImpl(
    2,
    receiver,
    V2ImportDao::class.java,
    "insertBoardRoutes",
    "insertBoardRoutes(Ljava/util/List;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0,
), suspend (List<V2BoardRouteEntity>) -> List<Long> {
    /**
     * The arity of 2 matches the JVM signature, where a Continuation follows the list; this call
     * forwards only the list.
     */
    override suspend operator fun invoke(list: List<V2BoardRouteEntity>): List<Long> =
        (this.receiver as V2ImportDao).insertBoardRoutes(list)
}
