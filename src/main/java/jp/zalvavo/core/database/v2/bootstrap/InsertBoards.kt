/*
 * Binds V2ImportDao.insertBoards to one DAO instance as a suspend function value taking board
 * entities and returning List<Long>.
 */
package jp.zalvavo.core.database.v2.bootstrap

import jp.zalvavo.core.database.v2.V2BoardEntity
import jp.zalvavo.core.database.v2.V2ImportDao
import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [V2ImportDao.insertBoards]. */
private class InsertBoards(
    receiver: V2ImportDao,
) : FunctionReferenceImpl(
    2,
    receiver,
    V2ImportDao::class.java,
    "insertBoards",
    "insertBoards(Ljava/util/List;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0,
), suspend (List<V2BoardEntity>) -> List<Long> {
    /**
     * The receiver is fixed by the constructor, so each instance always targets the same DAO.
     */
    override suspend operator fun invoke(list: List<V2BoardEntity>): List<Long> =
        (this.receiver as V2ImportDao).insertBoards(list)
}
