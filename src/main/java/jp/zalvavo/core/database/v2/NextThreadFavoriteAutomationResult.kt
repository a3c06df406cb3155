/*
 * Lists the outcomes a next-thread favorite automation can report: single outcomes such as Applied
 * or a full group, and Success or Failure carrying per-operation results.
 */
package jp.zalvavo.core.database.v2

sealed interface NextThreadFavoriteAutomationResult {
    /**
     * Records the target add and the source removal as separate flags, with a nullable target
     * group key and name.
     */
    data class Applied(
        val targetAdded: Boolean,
        val sourceRemoved: Boolean,
        val targetGroupKey: Long?,
        val targetGroupName: String?,
        val boardWasAssigned: Boolean,
    ) : NextThreadFavoriteAutomationResult

    data object Unchanged : NextThreadFavoriteAutomationResult

    data object InvalidTargetRoute : NextThreadFavoriteAutomationResult

    data object SourceNotFavorite : NextThreadFavoriteAutomationResult

    data object GroupFull : NextThreadFavoriteAutomationResult

    data object AllGroupsFull : NextThreadFavoriteAutomationResult

    data class Success(
        val operationResults: List<NextThreadFavoriteOperationResult>,
    ) : NextThreadFavoriteAutomationResult

    /**
     * Unlike Success, it also carries a reason string with the operation results.
     */
    data class Failure(
        val reason: String,
        val operationResults: List<NextThreadFavoriteOperationResult>,
    ) : NextThreadFavoriteAutomationResult
}
