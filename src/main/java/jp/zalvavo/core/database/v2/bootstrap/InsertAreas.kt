/*
 * Binds V2ImportDao.insertAreas to one DAO instance as a suspend function value that takes area
 * entities and returns List<Long>.
 */
package jp.zalvavo.core.database.v2.bootstrap

import jp.zalvavo.core.database.v2.V2AreaEntity
import jp.zalvavo.core.database.v2.V2ImportDao
import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [V2ImportDao.insertAreas]. */
private class InsertAreas(
    receiver: V2ImportDao,
) : FunctionReferenceImpl(
    2,
    receiver,
    V2ImportDao::class.java,
    "insertAreas",
    "insertAreas(Ljava/util/List;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0,
), suspend (List<V2AreaEntity>) -> List<Long> {
    /**
     * Casts the stored receiver back to V2ImportDao and passes the list straight through.
     */
    override suspend operator fun invoke(list: List<V2AreaEntity>): List<Long> =
        (this.receiver as V2ImportDao).insertAreas(list)
}
