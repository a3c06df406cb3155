/*
 * Renders one row of the remote search results list: the lazy list calls this with a row index,
 * which selects a hit that is shown as a RemoteSearchHitCard. The card reads the shared loading
 * and openingId holders to decide whether it accepts taps. Its two tap callbacks carry those same
 * holders to openRemoteSearchResult, the normal one plainly and the refresh one with forceRefresh.
 * The favorite mark comes from the favorite id set and the alternating row color from the index.
 */
package jp.zalvavo.feature.threadlist

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import jp.zalvavo.core.designsystem.bsAlternatingRowColor
import jp.zalvavo.core.model.RemoteSearchHit
import jp.zalvavo.core.model.RemoteSearchOpenResult
import jp.zalvavo.core.model.RemoteSearchOptions
import jp.zalvavo.core.model.RemoteSearchRequest
import jp.zalvavo.core.repository.RemoteSearchRepository
import jp.zalvavo.core.repository.ThreadRepository

import kotlinx.coroutines.CoroutineScope

class RemoteSearchItemContent(
    private val items: List<RemoteSearchHit>,
    private val options: RemoteSearchOptions,
    private val favoriteIds: Set<String>,
    private val request: MutableState<RemoteSearchRequest?>,
    private val loading: MutableState<Boolean>,
    private val openingId: MutableState<String?>,
    private val error: MutableState<String?>,
    private val retryAction: MutableState<(() -> Unit)?>,
    private val scope: CoroutineScope,
    private val searchRepository: RemoteSearchRepository,
    private val threadRepository: ThreadRepository,
    private val context: Context,
    private val onThreadOpened: (RemoteSearchOpenResult) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // index must lie within items; an out-of-range index throws IndexOutOfBoundsException.
        val item = items[index]
        // Rows are disabled while a search is loading, and any non-null openingId disables every
        // card, not only the one being opened.
        RemoteSearchHitCard(
            hit = item,
            query = options.query,
            rowColor = bsAlternatingRowColor(index),
            isFavorite = item.route.threadId in favoriteIds,
            enabled = !loading.value && openingId.value == null,
            // Click handlers are kept across recompositions until one of their inputs changes.
            onClick = remember(request, loading, openingId, error, retryAction, scope, searchRepository, threadRepository, context, onThreadOpened, item) {
                OpenRemoteSearchHitDefault(item, scope, request, loading, openingId, error, retryAction, searchRepository, threadRepository, onThreadOpened, context)
            },
            onRefreshClick = remember(request, loading, openingId, error, retryAction, scope, searchRepository, threadRepository, context, onThreadOpened, item) {
                OpenRemoteSearchHitForced(item, scope, request, loading, openingId, error, retryAction, searchRepository, threadRepository, onThreadOpened, context)
            },
        )
    }
}
