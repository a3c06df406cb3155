/*
 * Binds V2ImportDao.insertThreadRoutes to one DAO instance as a suspend function value from thread
 * route entities to List<Long>.
 */
package jp.zalvavo.core.database.v2.bootstrap

import jp.zalvavo.core.database.v2.V2ImportDao
import jp.zalvavo.core.database.v2.V2ThreadRouteEntity
import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [V2ImportDao.insertThreadRoutes]. */
private class InsertThreadRoutes(
    receiver: V2ImportDao,
) : FunctionReferenceImpl(
    2,
    receiver,
    V2ImportDao::class.java,
    "insertThreadRoutes",
    "insertThreadRoutes(Ljava/util/List;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0,
), suspend (List<V2ThreadRouteEntity>) -> List<Long> {
    /**
     * The cast relies on the receiver given to the constructor being a V2ImportDao; the list goes
     * through untouched.
     */
    override suspend operator fun invoke(list: List<V2ThreadRouteEntity>): List<Long> =
        (this.receiver as V2ImportDao).insertThreadRoutes(list)
}
