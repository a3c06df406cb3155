package jp.zalvavo.core.database.v2

object FavoriteGroupConstraints {
    const val MAX_GROUPS = 10
    const val MAX_THREADS_PER_GROUP = 100

    fun canAdd(currentCount: Int, additionalCount: Int = 1): Boolean {
        require(currentCount >= 0) { "currentCount must not be negative" }
        require(additionalCount >= 0) { "additionalCount must not be negative" }
        // Subtracting rather than adding avoids Int overflow. For example, 99 plus 1 passes, but
        // 100 plus 1 fails.
        return currentCount <= MAX_THREADS_PER_GROUP - additionalCount
    }
}
