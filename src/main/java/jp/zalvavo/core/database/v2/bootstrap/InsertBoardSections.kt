/*
 * Binds V2ImportDao.insertBoardSections to one DAO instance as a suspend function value from board
 * section entities to List<Long>.
 */
package jp.zalvavo.core.database.v2.bootstrap

import jp.zalvavo.core.database.v2.V2BoardSectionEntity
import jp.zalvavo.core.database.v2.V2ImportDao
import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [V2ImportDao.insertBoardSections]. */
private class InsertBoardSections(
    receiver: V2ImportDao,
) : FunctionReferenceImpl(
    2,
    receiver,
    V2ImportDao::class.java,
    "insertBoardSections",
    "insertBoardSections(Ljava/util/List;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0,
), suspend (List<V2BoardSectionEntity>) -> List<Long> {
    /**
     * Returns whatever List<Long> the DAO produces; an empty input list is forwarded as is, with
     * no check here.
     */
    override suspend operator fun invoke(list: List<V2BoardSectionEntity>): List<Long> =
        (this.receiver as V2ImportDao).insertBoardSections(list)
}
