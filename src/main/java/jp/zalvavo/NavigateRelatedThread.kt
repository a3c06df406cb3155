/*
 * Moves a reader (root tab or overlay) from the thread it shows to a related thread of the same
 * series. The target's route key is taken as a sibling of the current route, else the preferred
 * one. Moving to the next thread of a favorite carries the next-thread favorite automation as a
 * pending change, applied once the target is on screen. The reader's state is rewritten only while
 * that reader is still the visible one.
 */
package jp.zalvavo

import android.content.Context
import androidx.compose.runtime.State
import jp.zalvavo.core.database.v2.V2FavoriteThreadRow
import jp.zalvavo.core.debug.AppReaderNavigationDiagnostics
import jp.zalvavo.feature.threadreader.PendingNextThreadFavoriteChange
import kotlinx.coroutines.flow.first

internal suspend fun navigateRelatedThread(
    navigationDiagnostics: AppReaderNavigationDiagnostics,
    appContainer: BsAppContainer,
    context: Context,
    favoriteThreadRows: State<List<V2FavoriteThreadRow>>,
    favoriteAutoFavoriteNextThread: State<Boolean>,
    favoriteAutoUnfavoritePreviousThread: State<Boolean>,
    readerId: String,
    currentRouteKey: Long?,
    threadId: String,
    isManualNavigation: Boolean,
    isCurrentReaderVisible: () -> Boolean,
    updateReaderState: (Long?, PendingNextThreadFavoriteChange?) -> Unit,
) {
    val threadRepository = appContainer.threadRepository
    val routeKey = currentRouteKey?.let { threadRepository.getSiblingThreadRouteKey(it, threadId) }
        ?: threadRepository.getPreferredThreadRouteKey(threadId)
    val isNext = threadRepository.observeThreadMeta(readerId).first()?.nextThreadId == threadId
    navigationDiagnostics.begin(readerId, threadId, isNext)
    navigationDiagnostics.action("related_thread", mapOf("manual" to isManualNavigation, "targetRouteKey" to routeKey))
    val change = PendingNextThreadFavoriteChange.create(
        sourceThreadId = readerId,
        targetThreadId = threadId,
        targetThreadRouteKey = routeKey,
        sourceFavoriteAddedAt = favoriteThreadRows.value.firstOrNull { it.sourceThreadId == readerId }?.favoriteAddedAt,
        isNextThread = isNext,
        addTarget = favoriteAutoFavoriteNextThread.value,
        removeSource = favoriteAutoUnfavoritePreviousThread.value,
    )
    if (isCurrentReaderVisible()) updateReaderState(routeKey, change)
}

/** Runs the next-thread favorite automation of [change] (add the target, remove the source). */
internal suspend fun applyNextThreadFavoriteAutomation(
    appContainer: BsAppContainer,
    context: Context,
    change: PendingNextThreadFavoriteChange,
) {
    appContainer.favoriteGroupRepository.applyNextThreadFavoriteAutomation(
        sourceThreadId = change.sourceThreadId,
        targetThreadId = change.targetThreadId,
        targetThreadRouteKey = change.targetThreadRouteKey,
        addTarget = change.addTarget,
        removeSource = change.removeSource,
        expectedSourceFavoriteAddedAt = change.sourceFavoriteAddedAt,
    )
}
