/*
 * Holds a one-shot favorite change between a source thread and its next thread, built through
 * create and applied only once the target thread is actually opened. create returns null for
 * non-next threads, self-links, a missing route key or favorite time, and requests that change
 * nothing. applyOnce runs the callback only when both the opened ID and the route key match the
 * target, and marks itself consumed first.
 */
package jp.zalvavo.feature.threadreader

internal class PendingNextThreadFavoriteChange private constructor(
    val sourceThreadId: String,
    val targetThreadId: String,
    val targetThreadRouteKey: Long,
    val sourceFavoriteAddedAt: Long,
    val addTarget: Boolean,
    val removeSource: Boolean,
) {
    /**
     * Set before apply is awaited, so a later call returns early even while apply is suspended or
     * after it throws.
     */
    private var consumed = false

    suspend fun applyOnce(
        openedThreadId: String?,
        openedThreadRouteKey: Long?,
        apply: suspend (PendingNextThreadFavoriteChange) -> Unit,
    ) {
        if (
            consumed ||
            openedThreadId != targetThreadId ||
            openedThreadRouteKey == null ||
            openedThreadRouteKey != targetThreadRouteKey
        ) {
            return
        }
        consumed = true
        apply(this)
    }

    companion object {
        fun create(
            sourceThreadId: String,
            targetThreadId: String,
            targetThreadRouteKey: Long?,
            sourceFavoriteAddedAt: Long?,
            isNextThread: Boolean,
            addTarget: Boolean,
            removeSource: Boolean,
        ): PendingNextThreadFavoriteChange? {
            // Example: addTarget=false and removeSource=false return null, because there would be
            // nothing to apply.
            if (
                !isNextThread ||
                sourceThreadId == targetThreadId ||
                targetThreadRouteKey == null ||
                sourceFavoriteAddedAt == null ||
                (!addTarget && !removeSource)
            ) {
                return null
            }
            return PendingNextThreadFavoriteChange(
                sourceThreadId = sourceThreadId,
                targetThreadId = targetThreadId,
                targetThreadRouteKey = targetThreadRouteKey,
                sourceFavoriteAddedAt = sourceFavoriteAddedAt,
                addTarget = addTarget,
                removeSource = removeSource,
            )
        }
    }
}
