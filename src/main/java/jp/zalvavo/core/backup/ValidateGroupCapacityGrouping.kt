/*
 * Groups threads by the favoriteGroupKey of their board's V2FavoriteGroupBoardBackupRow, for
 * Kotlin's Grouping operations.
 */
package jp.zalvavo.core.backup

import jp.zalvavo.core.database.ThreadEntity
import jp.zalvavo.core.database.v2.V2FavoriteGroupBoardBackupRow

import kotlin.collections.Grouping

internal class ValidateGroupCapacityGrouping(
    private val source: Iterable<ThreadEntity>,
    private val assignments: Map<String, V2FavoriteGroupBoardBackupRow>,
) : Grouping<ThreadEntity, Any> {
    override fun sourceIterator(): Iterator<ThreadEntity> = source.iterator()

    override fun keyOf(element: ThreadEntity): Any {
        // A missing board entry and a null key both end in the same IllegalArgumentException
        // naming the board id.
        return assignments[element.boardId]?.favoriteGroupKey
            ?: throw IllegalArgumentException("板のグループ設定がありません: ${element.boardId}")
    }
}
