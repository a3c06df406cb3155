/*
 * Applies a response-filter reader's pending favorite change only when the given overlay is the
 * stack's last element and sits at its last index, so overlays underneath never act.
 */
package jp.zalvavo

import android.content.Context

import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Applies pending favorite changes for response-filter readers on the top overlay only.
 */
internal suspend fun bsAppOverlayFavoriteApply(
    overlayStack: SnapshotStateList<OverlayDestination>,
    top: OverlayDestination,
    index: Int,
    appContainer: BsAppContainer,
    context: Context,
) {
    if (overlayStack.lastOrNull() != top || index != overlayStack.lastIndex) return
    // Callers must pass only response-filter readers here, since the cast throws on other
    // destination types.
    val reader = top as OverlayDestination.ResponseFilterReader
    val pending =
        reader.pendingFavoriteChange ?: return
    val apply = applyNextThreadFavoriteRef(appContainer, context)
    // The change is applied through the container's favorite callback with this reader's thread id
    // and route key.
    pending.applyOnce(reader.threadId, reader.threadRouteKey, apply)
}
