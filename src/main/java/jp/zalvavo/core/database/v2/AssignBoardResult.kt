/*
 * Lists each outcome of assigning a board to a group as a sealed case for exhaustive handling.
 */
package jp.zalvavo.core.database.v2

sealed interface AssignBoardResult {
    data class Assigned(
        val groupKey: Long,
        val movedFavoriteCount: Int,
        val wasPreviouslyAssigned: Boolean,
    ) : AssignBoardResult

    data class Unchanged(
        val groupKey: Long,
    ) : AssignBoardResult

    /**
     * Reports both the target's count and the number that would move.
     */
    data class TargetGroupFull(
        val groupKey: Long,
        val groupName: String,
        val targetCount: Int,
        val movingCount: Int,
    ) : AssignBoardResult

    data object GroupNotFound : AssignBoardResult

    data object InvalidBoardRoute : AssignBoardResult
}
