/*
 * Limits on favorite groups and the checks built on them.
 */
package jp.zalvavo.core.database.v2

object FavoriteGroupConstraints {
    const val MAX_GROUPS = 10
    const val MAX_THREADS_PER_GROUP = 100

    fun canAdd(groupFavoriteCount: Int, boardFavoriteCount: Int = 1): Boolean {
        require(groupFavoriteCount >= 0) { "groupFavoriteCount must not be negative" }
        require(boardFavoriteCount >= 0) { "boardFavoriteCount must not be negative" }
        // Subtracting instead of adding keeps the sum from overflowing: 95 existing plus 5 passes
        // (95 <= 95), while 96 plus 5 fails.
        return groupFavoriteCount <= MAX_THREADS_PER_GROUP - boardFavoriteCount
    }

    /**
     * Whitespace-only names pass, because only an empty name is Invalid.
     */
    fun validateGroupName(name: String): FavoriteGroupNameValidation =
        if (name.isEmpty()) FavoriteGroupNameValidation.Invalid else FavoriteGroupNameValidation.Valid
}
