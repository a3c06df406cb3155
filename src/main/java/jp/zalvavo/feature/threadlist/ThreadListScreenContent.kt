/*
 * Shows one page of a board's threads from the database flow for that board and page. A
 * LaunchedEffect keyed on the loader, the page and a refresh counter drives loads through a
 * per-board session. The page load and the board-local search both write the loading and
 * errorMessage state. A non-null searchResults replaces the page list and hides the pager. Remote
 * searches leave through onRemoteSearch, and a step-based guide overlay sits above the screen
 * while settings report a pending step.
 */
package jp.zalvavo.feature.threadlist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import jp.zalvavo.core.database.ThreadRow
import jp.zalvavo.core.designsystem.BsActionButton
import jp.zalvavo.core.designsystem.BsActionStyle
import jp.zalvavo.core.designsystem.BsPagerControls
import jp.zalvavo.core.designsystem.BsScreenHeading
import jp.zalvavo.core.model.RemoteSearchOptions
import jp.zalvavo.core.model.SearchScope
import jp.zalvavo.core.model.SearchTarget
import jp.zalvavo.core.repository.ThreadRepository
import jp.zalvavo.core.settings.SettingsRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * A board's threads, one list page at a time: the load session refreshes a stale page (and
 * prefetches the next) while the list shows what the database holds. A search within the board
 * replaces the page until it is cleared; the remote-search controls hand a query to onRemoteSearch.
 */
@Composable
fun ThreadListScreen(
    boardRouteKey: Long,
    boardName: String,
    page: Int,
    repository: ThreadRepository,
    settingsRepository: SettingsRepository,
    onPageChanged: (Int) -> Unit,
    onThreadSelected: (ThreadRow) -> Unit,
    onRemoteSearch: (RemoteSearchOptions) -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Keyed on the board only, so a page change reuses the same session and a move to another
    // board builds a new one.
    val loader = remember(boardRouteKey) { ThreadListLoadSession(coroutineScope, repository, boardRouteKey) }
    // Re-keyed on the loader, so a new board's session gets its own effect and the previous one is
    // disposed.
    DisposableEffect(loader) { ThreadListScreenDisposableEffect(loader) }
    // Until the flow emits, the list is empty, which also keeps the next-page button disabled.
    val pageThreads by remember(boardRouteKey, page) { repository.observeThreads(boardRouteKey, page) }
        .collectAsState(initial = emptyList())
    // Kept as the state holder rather than a delegated string, so the item content below shares
    // the same holder.
    val errorMessage = remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var refreshCount by remember { mutableIntStateOf(0) }
    var query by remember { mutableStateOf("") }
    // Keyed on the board, so a board change drops search results, while the query, target and
    // scope survive it.
    var searchResults by remember(boardRouteKey) { mutableStateOf<List<ThreadRow>?>(null) }
    var target by remember { mutableStateOf(SearchTarget.Thread) }
    var scope by remember { mutableStateOf(SearchScope.Board) }
    var guideTargets by remember { mutableStateOf<RemoteSearchGuideTargets?>(null) }
    // Read once when first composed. Null means no guide is pending, so no overlay is drawn.
    var guideStep by remember { mutableStateOf(settingsRepository.pendingResponseSearchGuideStep()) }

    // Reruns on a new loader, a page change or a refresh. Once refreshCount is above zero, every
    // later load here, page changes included, passes force = true.
    LaunchedEffect(loader, page, refreshCount) {
        loading = true
        errorMessage.value = ""
        // Cancellation is rethrown so that a rerun or leaving the screen is not shown as an error.
        // In that case loading is not reset here; a rerun sets it again.
        runCatching { loader.load(page, force = refreshCount > 0) }
            .onFailure { if (it is CancellationException) throw it; errorMessage.value = it.message ?: "スレ一覧の取得に失敗しました" }
        loading = false
    }
    // A non-null result list, even an empty one, takes the place of the page.
    val threads = searchResults ?: pageThreads

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            BsScreenHeading(boardName, onBack)
            Column(Modifier.padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The keyboard search fires only for a non-blank query, the same rule as the
                // enabled state of the 検索 button.
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth().testTag("thread-search-query"),
                    label = { Text("検索語") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { if (query.isNotBlank()) onRemoteSearch(RemoteSearchOptions(query.trim(), target, scope)) }),
                )
                // Reports where the controls sit on screen through onGuideTargetsChanged, and the
                // guide overlay uses that for its highlight.
                RemoteSearchControls(
                    target = target,
                    scope = scope,
                    onTargetChange = { target = it },
                    onScopeChange = { scope = it },
                    onGuideTargetsChanged = { guideTargets = it },
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    BsActionButton(
                        text = "検索",
                        onClick = { onRemoteSearch(RemoteSearchOptions(query.trim(), target, scope)) },
                        enabled = query.isNotBlank(),
                    )
                    // Filters this board's threads by title instead of searching remotely. It
                    // shares the loading flag with page loads, so while either one runs, both this
                    // button and refresh are disabled.
                    BsActionButton(
                        text = "この板のスレ名で絞る",
                        onClick = {
                            coroutineScope.launch {
                                loading = true
                                // Unlike a page load, this does not clear an earlier error message
                                // first.
                                runCatching { repository.searchThreads(boardRouteKey, query.trim()) }
                                    .onSuccess { searchResults = it }
                                    .onFailure { errorMessage.value = it.message ?: "検索に失敗しました" }
                                loading = false
                            }
                        },
                        enabled = query.isNotBlank() && !loading,
                        style = BsActionStyle.Secondary,
                    )
                    // Clearing the results brings back the page list and the pager.
                    if (searchResults != null) {
                        BsActionButton(text = "解除", onClick = { searchResults = null }, style = BsActionStyle.Secondary)
                    }
                }
            }
            if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
            if (errorMessage.value.isNotEmpty()) {
                Text(errorMessage.value, Modifier.padding(12.dp).testTag("thread-list-error"), color = MaterialTheme.colorScheme.error)
            }
            // Search results are not paged, so the pager is hidden while they are shown. Refresh
            // bumps refreshCount to rerun the load effect.
            if (searchResults == null) {
                BsPagerControls(
                    indicatorText = "$page ページ",
                    previousText = "前へ",
                    nextText = "次へ",
                    previousEnabled = page > 1,
                    nextEnabled = pageThreads.isNotEmpty(),
                    onPrevious = { onPageChanged(page - 1) },
                    onNext = { onPageChanged(page + 1) },
                    onRefresh = { refreshCount++ },
                    refreshEnabled = !loading,
                )
            }
            // Row keys come from threadId, so each id must be unique within threads, because the
            // lazy list rejects duplicate keys.
            val itemContent = ThreadListItemContent(threads, onThreadSelected, coroutineScope, repository, context, errorMessage)
            LazyColumn(Modifier.weight(1f).testTag("thread-list")) {
                items(
                    count = threads.size,
                    key = ThreadListItemKeyLambda({ _, thread -> thread.threadId }, threads),
                    contentType = ThreadListItemContentTypeLambda(threads),
                ) { index -> itemContent(this, index) }
                // A fixed spacer item always follows the rows, even when the list is empty.
                item(content = ThreadListScreenSingletons.bottomSpacerItem)
            }
        }
        guideStep?.let { step ->
            val targets = guideTargets
            // Step 1 highlights the scope control, and any other step highlights the target
            // control. The rect stays null until targets are reported. After each advance, or a
            // skip when advanced is false, the step is read back from settings, and null ends the
            // guide.
            RemoteSearchGuideOverlay(
                rect = if (step == 1) targets?.scope else targets?.target,
                step = step,
                compact = targets?.compact == true,
                onAdvance = { advanced ->
                    settingsRepository.advanceResponseSearchGuide(skipped = !advanced, compact = targets?.compact == true)
                    guideStep = settingsRepository.pendingResponseSearchGuideStep()
                },
            )
        }
    }
}
