/*
 * Possible outcomes of deleting a favorite group, sealed so that a when over them must handle
 * every case.
 */
package jp.zalvavo.core.database.v2

sealed interface DeleteFavoriteGroupResult {
    data class Deleted(val movedBoardCount: Int) : DeleteFavoriteGroupResult
    data class TargetGroupRequired(val assignedBoardCount: Int) : DeleteFavoriteGroupResult
    data object GroupNotFound : DeleteFavoriteGroupResult
    /**
     * Holds the target's current count and the number being moved, together with its key and name.
     */
    data class TargetGroupFull(
        val groupKey: Long,
        val groupName: String,
        val targetCount: Int,
        val movingCount: Int
    ) : DeleteFavoriteGroupResult
    data object TargetGroupNotFound : DeleteFavoriteGroupResult
    data object LastGroup : DeleteFavoriteGroupResult
}
