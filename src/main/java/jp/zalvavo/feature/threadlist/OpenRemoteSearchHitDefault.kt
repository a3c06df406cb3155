/*
 * Wraps one search hit and the screen's shared state holders into a no-argument callback that,
 * when called, passes them all to openRemoteSearchResult without forcing a refresh.
 */
package jp.zalvavo.feature.threadlist

import android.content.Context

import androidx.compose.runtime.MutableState

import jp.zalvavo.core.model.RemoteSearchHit
import jp.zalvavo.core.model.RemoteSearchOpenResult
import jp.zalvavo.core.model.RemoteSearchRequest
import jp.zalvavo.core.repository.RemoteSearchRepository
import jp.zalvavo.core.repository.ThreadRepository

import kotlinx.coroutines.CoroutineScope

/**
 * Every argument is fixed at construction, so each call uses these holders and this hit until the
 * callback is replaced.
 */
internal class OpenRemoteSearchHitDefault(
    private val hit: RemoteSearchHit,
    private val scope: CoroutineScope,
    private val request: MutableState<RemoteSearchRequest?>,
    private val loading: MutableState<Boolean>,
    private val openingId: MutableState<String?>,
    private val error: MutableState<String?>,
    private val retryAction: MutableState<(() -> Unit)?>,
    private val searchRepository: RemoteSearchRepository,
    private val threadRepository: ThreadRepository,
    private val onThreadOpened: (RemoteSearchOpenResult) -> Unit,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // forceRefresh is left out, so the default that openRemoteSearchResult declares applies.
        openRemoteSearchResult(scope, request, loading, openingId, error, retryAction, searchRepository, threadRepository, onThreadOpened, context, hit)
    }
}
