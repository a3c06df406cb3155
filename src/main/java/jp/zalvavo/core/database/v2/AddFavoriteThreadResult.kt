/*
 * Lists each outcome of adding a favorite thread as a sealed case, so a when over the result must
 * cover every one without an else branch.
 */
package jp.zalvavo.core.database.v2

sealed interface AddFavoriteThreadResult {
    data class Added(
        val groupKey: Long,
        val groupName: String,
        val boardWasAssigned: Boolean,
    ) : AddFavoriteThreadResult

    data class AlreadyFavorite(
        val groupKey: Long,
        val groupName: String,
    ) : AddFavoriteThreadResult

    data class GroupFull(
        val groupKey: Long,
        val groupName: String,
        val currentCount: Int,
    ) : AddFavoriteThreadResult

    /**
     * Carries no group, only whether another group may still be made.
     */
    data class AllGroupsFull(
        val canCreateGroup: Boolean,
    ) : AddFavoriteThreadResult

    data object InvalidThreadRoute : AddFavoriteThreadResult

    data class InvariantViolation(
        val detail: String,
    ) : AddFavoriteThreadResult
}
