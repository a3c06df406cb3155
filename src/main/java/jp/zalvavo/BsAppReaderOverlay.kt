/*
 * Draws a Reader or ResponseFilterReader overlay with ThreadReaderScreen, with the reader settings,
 * the related-thread navigation and the body links joined to the overlay stack.
 */
package jp.zalvavo

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.LocalContext
import jp.zalvavo.core.debug.AppReaderNavigationDiagnostics
import jp.zalvavo.feature.threadreader.ThreadReaderScreen
import kotlinx.coroutines.launch

/**
 * Draws the overlay at overlayIndex only for Reader and ResponseFilterReader destinations; any
 * other destination type draws nothing here.
 */
@Composable
internal fun ReaderOverlay(
    container: BsAppContainer,
    destination: OverlayDestination,
    overlayIndex: Int,
    overlayStack: SnapshotStateList<OverlayDestination>,
    readerSlideDirection: MutableState<ReaderSlideDirection>,
    readerNavigationDiagnostics: AppReaderNavigationDiagnostics,
    onBack: () -> Unit,
) {
    // The context is passed to openBodyLink and the favorite helpers, which use it to start
    // activities and show messages.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val settings = container.settingsRepository
    // Every setting is collected before the when so both reader kinds share them;
    // patrolReaderPosition is used only by a Reader whose isPatrol is true.
    val ngDisplayMode by settings.ngDisplayMode.collectAsState()
    val longResponseCollapseThreshold by settings.longResponseCollapseThreshold.collectAsState()
    val replyTreeDisplayMode by settings.replyTreeDisplayMode.collectAsState()
    val readerInitialPosition by settings.readerInitialPosition.collectAsState()
    val readerHeaderPreference by settings.readerHeaderPreference.collectAsState()
    val normalReaderPosition by settings.normalReaderPosition.collectAsState()
    val patrolReaderPosition by settings.patrolReaderPosition.collectAsState()
    // These two stay State holders rather than delegated values because they are handed whole to
    // the related-thread navigation helpers.
    val autoFavoriteNextThread = settings.autoFavoriteNextThread.collectAsState()
    val autoUnfavoritePreviousThread = settings.autoUnfavoritePreviousThread.collectAsState()
    // The favorite-thread flow is created once per ReaderOverlay composition and starts as an
    // empty list.
    val favoriteThreadRows = remember { container.favoriteGroupRepository.observeAllFavoriteThreads() }
        .collectAsState(initial = emptyList())
    // New overlays opened from body links take this destination's source, so they keep the same
    // OverlaySource as the reader they were opened from.
    val openBodyUrl: (String) -> Unit = { url ->
        scope.launch { openBodyLink(container, context, overlayStack, destination.source, url) }
    }

    // The overlay kind chooses which pending-favorite helper runs and how response-filter text
    // changes are handled.
    when (destination) {
        is OverlayDestination.Reader -> {
            // Runs once for each distinct destination value, so a new Reader entry at this index
            // applies its pending favorite change again.
            LaunchedEffect(destination) {
                applyPendingReaderFavoriteChange(overlayStack, destination, overlayIndex, container, context)
            }
            // Each filter query change pushes a new ResponseFilterReader on top of the stack with
            // the same thread fields, leaving this Reader underneath.
            ThreadReaderScreen(
                threadId = destination.threadId,
                threadTitle = destination.threadTitle,
                boardName = destination.boardName,
                threadRouteKey = destination.threadRouteKey,
                initialResponseNo = destination.initialResponseNo,
                isPatrol = destination.isPatrol,
                repository = container.threadRepository,
                debugEventSink = container.debugLogRepository,
                onBack = onBack,
                onResponseFilterQueryChange = { query ->
                    overlayStack.add(
                        OverlayDestination.ResponseFilterReader(
                            source = destination.source,
                            boardName = destination.boardName,
                            threadId = destination.threadId,
                            threadTitle = destination.threadTitle,
                            threadRouteKey = destination.threadRouteKey,
                            query = query,
                        ),
                    )
                },
                onBodyUrlClick = openBodyUrl,
                onRelatedThread = { threadId, title, _ ->
                    scope.launch {
                        // The isNext argument from the reader is ignored here; true is passed,
                        // along with the destination's favoriteThreadIds and the slide-direction
                        // state.
                        navigateRelatedThreadFromReader(
                            destination, overlayStack, overlayIndex, readerSlideDirection, destination.favoriteThreadIds,
                            readerNavigationDiagnostics, container, context, favoriteThreadRows,
                            autoFavoriteNextThread, autoUnfavoritePreviousThread, threadId, title, true,
                        )
                    }
                },
                ngDisplayMode = ngDisplayMode,
                longResponseCollapseThreshold = longResponseCollapseThreshold,
                replyTreeDisplayMode = replyTreeDisplayMode,
                readerInitialPosition = readerInitialPosition,
                readerHeaderPreference = readerHeaderPreference,
                sessionResumePosition = if (destination.isPatrol) patrolReaderPosition else normalReaderPosition,
                quickBarGuide = container.settingsRepository::consumeShouldShowReaderQuickBarGuide,
            )
        }
        is OverlayDestination.ResponseFilterReader -> {
            // Because filter edits replace the destination at this index, each new query gives a
            // new key and runs bsAppOverlayFavoriteApply again.
            LaunchedEffect(destination) {
                bsAppOverlayFavoriteApply(overlayStack, destination, overlayIndex, container, context)
            }
            // Filter edits replace this stack entry with a copy holding the new query instead of
            // pushing, so repeated edits keep a single ResponseFilterReader; the entry always uses
            // the normal resume position and never patrol mode.
            ThreadReaderScreen(
                threadId = destination.threadId,
                threadTitle = destination.threadTitle,
                boardName = destination.boardName,
                threadRouteKey = destination.threadRouteKey,
                initialResponseNo = null,
                isPatrol = false,
                repository = container.threadRepository,
                debugEventSink = container.debugLogRepository,
                onBack = onBack,
                onResponseFilterQueryChange = { query -> overlayStack[overlayIndex] = destination.copy(query = query) },
                onBodyUrlClick = openBodyUrl,
                onRelatedThread = { threadId, title, _ ->
                    scope.launch {
                        // The isNext argument is ignored and true is passed to the response-filter
                        // navigation helper.
                        navigateRelatedThreadFromResponseFilter(
                            destination, overlayStack, overlayIndex, readerNavigationDiagnostics, container, context,
                            favoriteThreadRows, autoFavoriteNextThread, autoUnfavoritePreviousThread, threadId, title, true,
                        )
                    }
                },
                ngDisplayMode = ngDisplayMode,
                longResponseCollapseThreshold = longResponseCollapseThreshold,
                replyTreeDisplayMode = replyTreeDisplayMode,
                readerInitialPosition = readerInitialPosition,
                readerHeaderPreference = readerHeaderPreference,
                sessionResumePosition = normalReaderPosition,
                filterQuery = destination.query,
                suppressInitialSync = destination.suppressInitialSync,
                responseFilterOverlayMode = true,
            )
        }
        else -> Unit
    }
}

/**
 * A link to a board of the site opens its thread list, a link to a thread opens a reader; any other
 * link, or a board the app does not know, opens outside the app.
 */
internal suspend fun openBodyLink(
    container: BsAppContainer,
    context: Context,
    overlayStack: SnapshotStateList<OverlayDestination>,
    source: OverlaySource,
    url: String,
) {
    // A null parse result means the URL is neither a board link nor a thread link, so it goes
    // straight to an outside app.
    when (val link = BakusaiBodyLink.parse(url)) {
        is BakusaiBodyLink.Board -> {
            // Tries a route matching the exact URL first, then falls back to the preferred route
            // for the parsed board id.
            val route = container.catalogRepository.getBoardRoute(url)
                ?: container.catalogRepository.getPreferredBoardRoute(link.boardId)
            if (route != null) {
                // The thread list overlay is pushed with the caller's source and the board data
                // from the route that was found.
                overlayStack.add(OverlayDestination.ThreadList(source, route.boardRouteKey, route.boardId, route.boardName))
            } else {
                // No known route for the board, so an ACTION_VIEW intent hands the URL to an
                // outside app.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }
        is BakusaiBodyLink.Thread -> {
            // Placeholder title stored with the thread and shown by the reader.
            val title = "スレッド"
            // A link without a board id passes an empty string as the board id; the returned route
            // key is what the new Reader opens.
            val routeKey = container.threadRepository.ensureThreadFromUrl(link.threadId, link.boardId.orEmpty(), title, url)
            overlayStack.add(OverlayDestination.Reader(source, "", link.threadId, title, routeKey))
        }
        // Unrecognized links get the same ACTION_VIEW handling as unknown boards.
        null -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
