/*
 * Shows one page of remote search results for a board and lets the user open a hit or toggle that
 * hit's thread as a favorite. RemoteSearchResultsScreen keeps all screen state in MutableState
 * holders and passes them to loadSearchPage and openSearchHit. Those two functions change the
 * holders from coroutines launched in the screen's scope. A resolved search request is cached on
 * the first successful load, later page loads reuse it with a cursor, and opening a hit needs that
 * cached request. Loading and opening exclude each other, because each entry point returns early
 * while either is in progress, and a failure leaves a message plus a retry closure in shared
 * state. RemoteSearchHitCard draws one hit, marking where the query occurs in its text.
 */
package jp.zalvavo.feature.threadlist

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import jp.zalvavo.core.ads.TopBannerAd
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.debug.NoOpDebugEventSink
import jp.zalvavo.core.designsystem.BsActionButton
import jp.zalvavo.core.designsystem.BsFavoriteButton
import jp.zalvavo.core.designsystem.BsPagerControls
import jp.zalvavo.core.designsystem.BsShapes
import jp.zalvavo.core.designsystem.LocalBsListDensityTokens
import jp.zalvavo.core.designsystem.LocalBsSemanticColors
import jp.zalvavo.core.model.RemoteSearchHit
import jp.zalvavo.core.model.RemoteSearchOpenResult
import jp.zalvavo.core.model.RemoteSearchOptions
import jp.zalvavo.core.model.RemoteSearchPage
import jp.zalvavo.core.model.RemoteSearchRequest
import jp.zalvavo.core.model.SearchPageCursor
import jp.zalvavo.core.repository.RemoteSearchRepository
import jp.zalvavo.core.repository.ThreadRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every state holder below is remembered against (boardRouteKey, options), so a change to either
 * key throws away the cached request, page, error and busy flags and starts from fresh holders.
 */
@Composable
fun RemoteSearchResultsScreen(
    boardRouteKey: Long,
    boardName: String,
    options: RemoteSearchOptions,
    searchRepository: RemoteSearchRepository,
    threadRepository: ThreadRepository,
    onBack: () -> Unit,
    onThreadOpened: (RemoteSearchOpenResult) -> Unit,
    sink: DebugEventSink = NoOpDebugEventSink(),
    showTopBanner: Boolean = true,
) {
    val semanticColors = LocalBsSemanticColors.current
    val densityTokens = LocalBsListDensityTokens.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // Null until repository.request succeeds inside loadSearchPage, and openSearchHit does nothing
    // while it is null, so hits can only be opened after a request has been resolved.
    val request = remember(boardRouteKey, options) { mutableStateOf<RemoteSearchRequest?>(null) }
    // Only a successful search overwrites this, so the previous page stays on screen while the
    // next one loads and after a failed load.
    val page = remember(boardRouteKey, options) { mutableStateOf<RemoteSearchPage?>(null) }
    val loading = remember(boardRouteKey, options) { mutableStateOf(false) }
    // Holds the resultId of the hit being opened; while non-null, loads and further opens are
    // refused and every hit card is disabled.
    val openingResultId = remember(boardRouteKey, options) { mutableStateOf<String?>(null) }
    val errorMessage = remember(boardRouteKey, options) { mutableStateOf<String?>(null) }
    // A closure that replays the last failed load or open with the same arguments; it is set only
    // in catch blocks and cleared when any new attempt starts.
    val retryApiAction = remember(boardRouteKey, options) { mutableStateOf<(() -> Unit)?>(null) }
    val favoriteThreads by threadRepository.observeFavoriteThreads().collectAsState(initial = emptyList())
    // Rebuilt only when the favorites emission changes; until the first emission the list is
    // empty, so every card shows as not favorite.
    val favoriteThreadIds = remember(favoriteThreads) { favoriteThreads.map { it.threadId }.toSet() }

    // Triggers the first-page load (cursor null) for each new key pair; loadSearchPage launches
    // into the screen's scope, so this effect itself returns at once.
    LaunchedEffect(boardRouteKey, options) {
        loadSearchPage(
            scope = scope,
            loading = loading,
            openingResultId = openingResultId,
            errorMessage = errorMessage,
            retryApiAction = retryApiAction,
            repository = searchRepository,
            boardRouteKey = boardRouteKey,
            options = options,
            listState = listState,
            request = request,
            page = page,
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .testTag("remote-search-results"),
    ) {
        if (showTopBanner) {
            TopBannerAd(placement = "thread_search_results", debugEventSink = sink)
        }
        // Weight 1f lets the list take the height left under the optional banner, and the Box lets
        // the pager toolbar float over the list's bottom edge.
        Box(modifier = Modifier.weight(1f)) {
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .fillMaxSize()
                    .testTag("remote-search-list"),
                verticalArrangement = Arrangement.spacedBy(densityTokens.itemSpacing(1.dp)),
            ) {
                item {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(MaterialTheme.colorScheme.surface)
                            .padding(20.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Text(text = "${options.target.label}検索 / ${options.scope.label}", style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.primary)
                        Text(text = boardName, style = MaterialTheme.typography.labelMedium, color = semanticColors.textSecondary)
                        Text(text = "検索ワード: ${options.query}", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            BsActionButton(text = "戻る", onClick = onBack)
                            // The spinner covers both kinds of work; the label says searching when
                            // a load is running and otherwise that a response is being checked,
                            // and the page summary appears only when idle.
                            if (loading.value || openingResultId.value != null) {
                                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                                Text(text = if (loading.value) "検索中…" else "レスを確認中…", style = MaterialTheme.typography.labelMedium)
                            } else {
                                page.value?.let {
                                    Text(text = "${it.cursor.page}ページ / HIT ${it.hitCountLabel}", style = MaterialTheme.typography.labelMedium)
                                }
                            }
                        }
                        errorMessage.value?.let { message ->
                            Text(
                                text = message,
                                style = MaterialTheme.typography.bodySmall,
                                color = semanticColors.danger,
                                modifier = Modifier.testTag("remote-search-error"),
                            )
                            // The retry button appears only when a closure exists and is disabled
                            // while busy; the closure's target function also checks the same busy
                            // guard again.
                            if (retryApiAction.value != null) {
                                BsActionButton(
                                    text = "再試行",
                                    onClick = { retryApiAction.value?.invoke() },
                                    enabled = !loading.value && openingResultId.value == null,
                                )
                            }
                        }
                        // The unreadable-hits notice appears only when the repository reported at
                        // least one skipped hit.
                        page.value?.takeIf { it.skippedHitCount > 0 }?.let {
                            Text(
                                text = "一部の結果（${it.skippedHitCount}件）を読み取れませんでした。",
                                style = MaterialTheme.typography.labelMedium,
                                color = semanticColors.textSecondary,
                            )
                        }
                    }
                }
                // The empty message needs a loaded page with zero hits; a null page, before the
                // first load or after a first load that failed, shows neither this message nor any
                // cards.
                if (!loading.value && page.value?.hits?.isEmpty() == true) {
                    item {
                        Text(text = "一致する${options.target.label}がありません。", modifier = Modifier.padding(20.dp))
                    }
                }
                // Keys are resultIds, which Compose requires to be unique within the list;
                // backgrounds alternate by index, so indices 0, 2, 4 use surface and 1, 3, 5 use
                // surfaceVariant.
                itemsIndexed(page.value?.hits.orEmpty(), key = { _, hit -> hit.resultId }) { index, hit ->
                    RemoteSearchHitCard(
                        hit = hit,
                        query = options.query,
                        containerColor = if (index % 2 == 0) MaterialTheme.colorScheme.surface else MaterialTheme.colorScheme.surfaceVariant,
                        isFavorite = hit.route.threadId in favoriteThreadIds,
                        enabled = !loading.value && openingResultId.value == null,
                        onClick = {
                            openSearchHit(scope, request, loading, openingResultId, errorMessage, retryApiAction, searchRepository, threadRepository, onThreadOpened, context, hit)
                        },
                        onFavoriteToggle = {
                            openSearchHit(scope, request, loading, openingResultId, errorMessage, retryApiAction, searchRepository, threadRepository, onThreadOpened, context, hit, favoriteOnly = true)
                        },
                    )
                }
                // Leaves room below the last hit for the pager toolbar.
                item {
                    Spacer(modifier = Modifier.height(88.dp))
                }
            }
            // Pinned to the bottom of the Box above the list, which is why the list ends with a
            // spacer.
            Surface(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(16.dp),
                shape = BsShapes.Toolbar,
                shadowElevation = 2.dp,
                color = MaterialTheme.colorScheme.surface,
            ) {
                // Shows page 1 before any page has loaded; Previous and Next do nothing without a
                // cursor, and Refresh reloads the current cursor, or the first page when no page
                // exists yet.
                BsPagerControls(
                    indicatorText = "${page.value?.cursor?.page ?: 1} ページ",
                    onPrevious = {
                        page.value?.previous?.let { cursor ->
                            loadSearchPage(
                                scope,
                                loading,
                                openingResultId,
                                errorMessage,
                                retryApiAction,
                                searchRepository,
                                boardRouteKey,
                                options,
                                listState,
                                request,
                                page,
                                cursor,
                            )
                        }
                    },
                    previousText = "前ページ",
                    onNext = {
                        page.value?.next?.let { cursor ->
                            loadSearchPage(
                                scope,
                                loading,
                                openingResultId,
                                errorMessage,
                                retryApiAction,
                                searchRepository,
                                boardRouteKey,
                                options,
                                listState,
                                request,
                                page,
                                cursor,
                            )
                        }
                    },
                    nextText = "次ページ",
                    onRefresh = {
                        loadSearchPage(
                            scope,
                            loading,
                            openingResultId,
                            errorMessage,
                            retryApiAction,
                            searchRepository,
                            boardRouteKey,
                            options,
                            listState,
                            request,
                            page,
                            page.value?.cursor,
                        )
                    },
                    previousEnabled = page.value?.previous != null && !loading.value && openingResultId.value == null,
                    nextEnabled = page.value?.next != null && !loading.value && openingResultId.value == null,
                    refreshEnabled = !loading.value && openingResultId.value == null,
                )
            }
        }
    }
}

/**
 * Loads one page: it resolves the request if none is cached, fetches the page for the given
 * cursor, and on failure records an error and a retry closure; all results land in the shared
 * holders.
 */
private fun loadSearchPage(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    openingResultId: MutableState<String?>,
    errorMessage: MutableState<String?>,
    retryApiAction: MutableState<(() -> Unit)?>,
    repository: RemoteSearchRepository,
    boardRouteKey: Long,
    options: RemoteSearchOptions,
    listState: LazyListState,
    request: MutableState<RemoteSearchRequest?>,
    page: MutableState<RemoteSearchPage?>,
    cursor: SearchPageCursor? = null,
) {
    // A call made while busy is dropped rather than queued, so repeated taps cannot start parallel
    // loads.
    if (loading.value || openingResultId.value != null) return
    loading.value = true
    errorMessage.value = null
    retryApiAction.value = null
    scope.launch {
        try {
            // The request is resolved at most once per set of holders; if resolving fails, request
            // stays null and a retry resolves again, while if only the search fails, the retry
            // reuses the cached request.
            val actualRequest = request.value ?: repository.request(boardRouteKey, options).also { request.value = it }
            page.value = repository.search(actualRequest, cursor)
            // Returns the list to its header after each new page, so the page summary and any
            // error are visible.
            listState.requestScrollToItem(0)
        } catch (throwable: Exception) {
            // CancellationException is an Exception, so without this rethrow a cancelled coroutine
            // would be shown as a search error.
            if (throwable is kotlinx.coroutines.CancellationException) throw throwable
            errorMessage.value = throwable.message ?: "検索に失敗しました。再試行してください。"
            // The closure captures the failed cursor, not the displayed page: if page 2 is showing
            // and Next to page 3 fails, Retry asks again for page 3.
            retryApiAction.value = {
                loadSearchPage(
                    scope = scope,
                    loading = loading,
                    openingResultId = openingResultId,
                    errorMessage = errorMessage,
                    retryApiAction = retryApiAction,
                    repository = repository,
                    boardRouteKey = boardRouteKey,
                    options = options,
                    listState = listState,
                    request = request,
                    page = page,
                    cursor = cursor,
                )
            }
        } finally {
            // Runs on success, failure and cancellation, so the busy flag can never stay stuck at
            // true.
            loading.value = false
        }
    }
}

/**
 * Resolves a hit through the repository, then either navigates with the result or, when
 * favoriteOnly is set, only toggles that thread's favorite; it reports failures the same way
 * loadSearchPage does.
 */
private fun openSearchHit(
    scope: CoroutineScope,
    request: MutableState<RemoteSearchRequest?>,
    loading: MutableState<Boolean>,
    openingResultId: MutableState<String?>,
    errorMessage: MutableState<String?>,
    retryApiAction: MutableState<(() -> Unit)?>,
    repository: RemoteSearchRepository,
    threadRepository: ThreadRepository,
    onThreadOpened: (RemoteSearchOpenResult) -> Unit,
    context: Context,
    hit: RemoteSearchHit,
    favoriteOnly: Boolean = false,
) {
    // Returns silently when no request has been cached yet.
    val actualRequest = request.value ?: return
    if (loading.value || openingResultId.value != null) return
    // The flag is set synchronously before launching, so a second tap in the same frame already
    // hits the guard above.
    openingResultId.value = hit.resultId
    errorMessage.value = null
    retryApiAction.value = null
    scope.launch {
        try {
            val result = repository.openHit(actualRequest, hit)
            // The favorite path needs openHit only for the threadId and route key; it then returns
            // without a toast or navigation, and only LimitReached produces a message, because the
            // star updates through the observed favorites flow.
            if (favoriteOnly) {
                val toggleResult = threadRepository.toggleThreadFavorite(result.threadId, result.threadRouteKey)
                if (toggleResult == ThreadRepository.ToggleFavoriteResult.LimitReached) {
                    errorMessage.value = "登録先のお気に入りグループは100スレに達しています。"
                }
                return@launch
            }
            // Any notice from the repository is shown as a long toast before handing the result to
            // onThreadOpened.
            result.notice?.let {
                Toast.makeText(context, it, Toast.LENGTH_LONG).show()
            }
            onThreadOpened(result)
        } catch (throwable: Exception) {
            if (throwable is kotlinx.coroutines.CancellationException) throw throwable
            errorMessage.value = throwable.message ?: "検索結果を開けませんでした。"
            // The retry replays the same hit in the same mode and reads request.value again when
            // it is invoked.
            retryApiAction.value = {
                openSearchHit(
                    scope = scope,
                    request = request,
                    loading = loading,
                    openingResultId = openingResultId,
                    errorMessage = errorMessage,
                    retryApiAction = retryApiAction,
                    repository = repository,
                    threadRepository = threadRepository,
                    onThreadOpened = onThreadOpened,
                    context = context,
                    hit = hit,
                    favoriteOnly = favoriteOnly,
                )
            }
        } finally {
            // Cleared on every path, which re-enables the cards, pager and retry button.
            openingResultId.value = null
        }
    }
}

/**
 * Draws one hit in two modes: a hit without a response is a thread hit, shown as a bold
 * untruncated title with a favorite button, reply count and view count; a hit with a response
 * shows its snippet in at most six lines, followed by the thread title.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RemoteSearchHitCard(
    hit: RemoteSearchHit,
    query: String,
    containerColor: Color,
    isFavorite: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    onFavoriteToggle: () -> Unit,
) {
    val densityTokens = LocalBsListDensityTokens.current
    val semanticColors = LocalBsSemanticColors.current
    val highlightContainer = MaterialTheme.colorScheme.primaryContainer
    val highlightContent = MaterialTheme.colorScheme.onPrimaryContainer
    // The snippet wins when the hit carries a response; otherwise the thread title is both the
    // text and the highlight target.
    val text = hit.response?.snippet ?: hit.threadTitle
    // Keyed on the colors too, so a theme change rebuilds the spans with the new colors.
    val highlighted = remember(text, query, highlightContainer, highlightContent) {
        buildAnnotatedString {
            append(text)
            // Highlights every case-insensitive occurrence of the query.
            if (query.isNotEmpty()) {
                // Example: text "abcABC" with query "bc" styles 1..3, resumes at 3 and styles
                // 4..6, then resuming at 6 gives -1; because each search resumes past the match,
                // "aaa" with "aa" gets only 0..2.
                var start = text.indexOf(query, ignoreCase = true)
                while (start >= 0) {
                    addStyle(SpanStyle(color = highlightContent, background = highlightContainer), start, start + query.length)
                    start = text.indexOf(query, start + query.length, ignoreCase = true)
                }
            }
        }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(containerColor)
            .clickable(enabled = enabled, onClick = onClick)
            .testTag("search-hit-${hit.resultId}")
            .padding(horizontal = densityTokens.horizontalPadding(20.dp), vertical = densityTokens.verticalPadding(14.dp)),
        verticalArrangement = Arrangement.spacedBy(densityTokens.contentSpacing(6.dp)),
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = highlighted,
                style = densityTokens.titleStyle(MaterialTheme.typography.bodyLarge),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = if (hit.response == null) FontWeight.Bold else FontWeight.Normal,
                maxLines = if (hit.response == null) Int.MAX_VALUE else 6,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // The favorite button exists only on thread hits, so favorites can only be toggled
            // from those cards.
            if (hit.response == null) {
                BsFavoriteButton(isFavorite = isFavorite, onClick = onFavoriteToggle, enabled = enabled)
            }
        }
        if (hit.response != null) {
            Text(text = hit.threadTitle, style = densityTokens.metadataStyle(MaterialTheme.typography.labelLarge), color = MaterialTheme.colorScheme.primary)
        }
        Text(text = hit.boardName, style = densityTokens.metadataStyle(MaterialTheme.typography.labelMedium), color = semanticColors.textSecondary)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            if (hit.response == null) {
                // A dash stands in for an unknown reply count, while an unknown view count is
                // omitted entirely.
                Text(text = "レス ${hit.totalResponses ?: "-"}", style = densityTokens.metadataStyle(MaterialTheme.typography.labelMedium))
                hit.viewCount?.let { Text(text = "閲覧 $it", style = densityTokens.metadataStyle(MaterialTheme.typography.labelMedium), color = semanticColors.textSecondary) }
            }
            // The posting time is shown as the raw string for both kinds of hit, without parsing.
            hit.postedAtRaw?.let { Text(text = it, style = densityTokens.metadataStyle(MaterialTheme.typography.labelMedium), color = semanticColors.textSecondary) }
        }
    }
}
