/*
 * Content is ready only after initial sync: with responses, when they are cached or error-free;
 * with none, only when confirmed empty and error-free.
 */
@file:JvmName("PendingNextThreadFavoriteChangeKt")

package jp.zalvavo.feature.threadreader

internal fun isThreadContentReady(
    hadCachedResponses: Boolean,
    responseCount: Int,
    initialSyncPending: Boolean,
    hasError: Boolean,
    confirmedEmpty: Boolean = false,
): Boolean = !initialSyncPending && when {
    responseCount > 0 -> hadCachedResponses || !hasError
    else -> confirmedEmpty && !hasError
}
