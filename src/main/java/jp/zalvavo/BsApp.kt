/*
 * The app's root. BsApp() starts the database bootstrap; once it is ready, BsApp(container) draws
 * the four root tabs (0 Home, 1 Favorites, 2 History, 3 Settings) under a bottom bar, and the top
 * of the overlay stack (board thread lists, readers, search results, group management) above them.
 * Back pops the top overlay. The state the top-level helpers of this package take lives here.
 */
package jp.zalvavo

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalContext
import jp.zalvavo.core.debug.AppReaderNavigationDiagnostics
import jp.zalvavo.core.designsystem.BsSystemBarAppearance
import jp.zalvavo.core.designsystem.BsTheme
import jp.zalvavo.core.designsystem.SpotlightGuideOverlay
import jp.zalvavo.core.settings.ThemeMode
import jp.zalvavo.core.version.LatestVersionInfo
import jp.zalvavo.feature.updates.LatestVersionInfoSaver
import jp.zalvavo.feature.updates.NewVersionDialog
import jp.zalvavo.feature.home.HomeBoardPickerScreen
import jp.zalvavo.feature.threadlist.RemoteSearchResultsScreen
import jp.zalvavo.feature.threadlist.ThreadListScreen
import kotlinx.coroutines.launch

/**
 * Calls BsAppBootstrapHost with no arguments. The container-taking overload below is the one that
 * draws the app.
 */
@Composable
fun BsApp() = BsAppBootstrapHost()

/**
 * The list index is the tab number. BsAppContent uses it both for the bottom bar's selection and
 * for the `when` that picks the tab body, so reordering these entries changes which body each item
 * opens.
 */
private val rootDestinations = listOf(
    RootDestination("ホーム", Icons.Filled.Home),
    RootDestination("お気に入り", Icons.Filled.BookmarkBorder),
    RootDestination("履歴", Icons.Filled.History),
    RootDestination("設定", Icons.Filled.Settings),
)

@Composable
internal fun BsApp(container: BsAppContainer) {
    val settings = container.settingsRepository
    val themeMode by settings.themeMode.collectAsState()
    val listDisplayDensity by settings.listDisplayDensity.collectAsState()
    val readerBodySize by settings.readerBodySize.collectAsState()
    // In System mode the result follows isSystemInDarkTheme, so a change in the device setting
    // recomposes the theme. Light and Dark ignore the device.
    val darkTheme = when (themeMode) {
        ThemeMode.System -> isSystemInDarkTheme()
        ThemeMode.Light -> false
        ThemeMode.Dark -> true
    }
    BsTheme(darkTheme = darkTheme, displayDensity = listDisplayDensity, readerBodySize = readerBodySize) {
        // The system bars get the same darkTheme flag as BsTheme, so the bars and the content
        // agree.
        BsSystemBarAppearance(darkTheme)
        BsAppContent(container)
    }
}

@Composable
private fun BsAppContent(container: BsAppContainer) {
    val context = LocalContext.current
    // This is null when the context is not an Activity. preloadAppOpenAd and showAppOpenAd then
    // receive null.
    val currentActivity = context as? Activity
    // rememberSaveable keeps the tab across activity recreation. The overlay stack on the next
    // line uses plain remember and is not saved, so after recreation the same tab shows with no
    // overlays.
    val selectedIndex = rememberSaveable { mutableStateOf(0) }
    val overlayStack = remember { mutableStateListOf<OverlayDestination>() }
    // Removes only the last entry and does nothing on an empty stack, so a second back press after
    // the stack empties is harmless.
    val popOverlay: () -> Unit = { if (overlayStack.isNotEmpty()) overlayStack.removeAt(overlayStack.lastIndex) }
    // Enabled only while an overlay is shown. FavoritesTab's back handler is enabled only when the
    // stack is empty, so the two are never enabled at the same time.
    BackHandler(enabled = overlayStack.isNotEmpty(), onBack = popOverlay)
    // Shared by every reader overlay. FavoritePatrolReader sets it before replacing its entry, and
    // the patrol transition reads it to choose the slide.
    val readerSlideDirection = remember { mutableStateOf(ReaderSlideDirection.None) }
    val readerNavigationDiagnostics = remember { AppReaderNavigationDiagnostics(container.debugLogRepository) }
    // Keyed on the top entry, so it reruns on a push, a pop or an in-place replacement that
    // changes the value. Only reader and response-filter tops are logged; other tops log nothing.
    LaunchedEffect(overlayStack.lastOrNull()) {
        when (val top = overlayStack.lastOrNull()) {
            is OverlayDestination.Reader -> readerNavigationDiagnostics.observe(
                mapOf("overlay" to "reader", "threadId" to top.threadId, "threadRouteKey" to top.threadRouteKey),
            )
            is OverlayDestination.ResponseFilterReader -> readerNavigationDiagnostics.observe(
                mapOf("overlay" to "response_filter", "threadId" to top.threadId, "threadRouteKey" to top.threadRouteKey),
            )
            else -> Unit
        }
    }

    // An evaluation build is the separately installed package, as EvalV2Rebootstrap decides.
    val evaluationBuild = context.packageName == "jp.zalvavo.eval"
    // Read once per context. A null versionName becomes an empty string.
    val currentVersionName = remember(context) {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    }
    val showNewVersionDialog = rememberSaveable { mutableStateOf(false) }
    // The dialog flag and the fetched info are saved so the dialog survives recreation.
    // LatestVersionInfoSaver is needed because LatestVersionInfo is a custom type.
    val latestVersionInfo = rememberSaveable(stateSaver = LatestVersionInfoSaver) { mutableStateOf<LatestVersionInfo?>(null) }
    val cleanupOfferState = container.legacyDatabaseCleanupRepository.state.collectAsState()
    // Handed to CleanupOfferHost below. Any value other than 0 counts as the offer being visible
    // when the app-open ad decision is made.
    val cleanupOfferVisible = remember { mutableIntStateOf(0) }
    val showAppOpenAd = remember { mutableStateOf(false) }
    // Runs once while BsAppContent stays composed, and again after activity recreation.
    LaunchedEffect(Unit) {
        runResponseRetentionMaintenance(container)
    }
    LaunchedEffect(Unit) {
        checkNewVersion(evaluationBuild, container, currentVersionName, showNewVersionDialog, latestVersionInfo)
    }
    // Restarts when the activity changes, so the preload always gets the current one or null.
    LaunchedEffect(currentActivity) {
        preloadAppOpenAd(evaluationBuild, currentActivity, container)
    }
    // Re-decides whether to show the app-open ad whenever the cleanup state, the offer's
    // visibility or the selected tab changes.
    LaunchedEffect(cleanupOfferState.value, cleanupOfferVisible.intValue, selectedIndex.value) {
        updateShowAppOpenAd(evaluationBuild, cleanupOfferVisible.intValue != 0, container, cleanupOfferState, selectedIndex, showAppOpenAd)
    }
    // Reruns each time the flag flips, including when it goes back to false.
    LaunchedEffect(showAppOpenAd.value) {
        showAppOpenAd(currentActivity, container, showAppOpenAd)
    }

    // Children of the Box are stacked in order. The Scaffold with the tabs is at the bottom, the
    // top overlay is above it, and the cleanup offer and the new-version dialog are drawn last, on
    // top of everything.
    Box(Modifier.fillMaxSize()) {
        Scaffold(
            bottomBar = {
                NavigationBar {
                    rootDestinations.forEachIndexed { index, destination ->
                        NavigationBarItem(
                            selected = selectedIndex.value == index,
                            onClick = { selectedIndex.value = index },
                            icon = { Icon(destination.icon, contentDescription = null) },
                            label = { Text(destination.label) },
                        )
                    }
                }
            },
        ) { padding ->
            Box(Modifier.fillMaxSize().padding(padding)) {
                // Only indices 0 to 3 show a body. SettingsTab is the only tab that receives no
                // overlay stack, so it cannot push overlays.
                when (selectedIndex.value) {
                    0 -> HomeTab(container, selectedIndex, overlayStack)
                    1 -> FavoritesTab(container, selectedIndex, overlayStack)
                    2 -> HistoryTab(container, selectedIndex, overlayStack)
                    3 -> SettingsTab(container, selectedIndex)
                }
            }
        }
        // Only the last entry is composed. A covered entry leaves composition, so when it becomes
        // the top again its screen is rebuilt from the entry's fields alone.
        overlayStack.lastOrNull()?.let { top ->
            val overlayIndex = overlayStack.lastIndex
            // The key is the stack position. An in-place replacement, such as onPageChanged
            // writing top.copy(page = page) at the same index, keeps the screen's remembered
            // state. A push or pop changes the key and gives the new top fresh state.
            key(overlayIndex) {
                Surface(Modifier.fillMaxSize()) {
                    when (top) {
                        is OverlayDestination.ThreadList -> ThreadListScreen(
                            boardRouteKey = top.boardRouteKey,
                            boardName = top.boardName,
                            page = top.page,
                            repository = container.threadRepository,
                            settingsRepository = container.settingsRepository,
                            onPageChanged = { page -> overlayStack[overlayIndex] = top.copy(page = page) },
                            onThreadSelected = { thread ->
                                overlayStack.add(
                                    OverlayDestination.Reader(
                                        source = top.source,
                                        boardName = top.boardName,
                                        threadId = thread.threadId,
                                        threadTitle = thread.title,
                                        threadRouteKey = thread.threadRouteKey,
                                    ),
                                )
                            },
                            onRemoteSearch = { options ->
                                overlayStack.add(
                                    OverlayDestination.ThreadSearchResults(top.source, top.boardRouteKey, top.boardId, top.boardName, options),
                                )
                            },
                            onBack = popOverlay,
                        )
                        is OverlayDestination.Reader -> if (top.isPatrol) {
                            // A Reader pushed by the favorites patrol button carries isPatrol and
                            // gets the swipe-driven patrol reader. Other readers get the plain
                            // overlay.
                            FavoritePatrolReader(container, top, overlayIndex, overlayStack, readerSlideDirection, readerNavigationDiagnostics, popOverlay)
                        } else {
                            ReaderOverlay(container, top, overlayIndex, overlayStack, readerSlideDirection, readerNavigationDiagnostics, popOverlay)
                        }
                        is OverlayDestination.ResponseFilterReader -> ReaderOverlay(
                            container, top, overlayIndex, overlayStack, readerSlideDirection, readerNavigationDiagnostics, popOverlay,
                        )
                        is OverlayDestination.ThreadSearchResults -> RemoteSearchResultsScreen(
                            boardRouteKey = top.boardRouteKey,
                            boardName = top.boardName,
                            options = top.options,
                            searchRepository = container.remoteSearchRepository,
                            threadRepository = container.threadRepository,
                            onBack = popOverlay,
                            onThreadOpened = { opened ->
                                overlayStack.add(
                                    OverlayDestination.Reader(
                                        source = top.source,
                                        boardName = opened.boardName,
                                        threadId = opened.threadId,
                                        threadTitle = opened.threadTitle,
                                        threadRouteKey = opened.threadRouteKey,
                                        initialResponseNo = opened.initialResponseNo,
                                    ),
                                )
                            },
                            sink = container.debugLogRepository,
                        )
                        is OverlayDestination.FavoriteGroups -> FavoriteGroupsOverlay(container, popOverlay)
                    }
                }
            }
        }
        // Drawn above the overlays. It reports its visibility through cleanupOfferVisible, which
        // feeds the ad decision above.
        CleanupOfferHost(container, cleanupOfferVisible = cleanupOfferVisible)
        val latest = latestVersionInfo.value
        // The dialog needs both the flag and fetched info. If either is missing, nothing is shown.
        if (showNewVersionDialog.value && latest != null) {
            // onDownload hides the dialog before opening the download page, so it is not shown
            // again when the user returns.
            NewVersionDialog(
                currentVersionName = currentVersionName,
                latestVersion = latest,
                onDownload = {
                    showNewVersionDialog.value = false
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(latest.downloadPageUrl)))
                },
                onDismiss = { showNewVersionDialog.value = false },
            )
        }
    }
}

@Composable
private fun HomeTab(
    container: BsAppContainer,
    selectedIndex: MutableState<Int>,
    overlayStack: SnapshotStateList<OverlayDestination>,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val settings = container.settingsRepository
    // Held as State and passed to syncHomeInitialArea, which runs whenever the preference changes.
    val homeInitialAreaPreference = settings.homeInitialArea.collectAsState()
    // Starts as null. The chosen area is also persisted through setLastHomeAreaId when the user
    // picks one.
    val selectedHomeAreaId = rememberSaveable { mutableStateOf<String?>(null) }
    // Starts empty until the catalog emits, so the overseas-guide effect first runs with no areas.
    val areaRows = container.catalogRepository.observeAreas().collectAsState(initial = emptyList())
    val showOverseasGuide = remember { mutableStateOf(false) }
    val showOverseasCountryGuide = remember { mutableStateOf(false) }
    val overseasGuideRect = remember { mutableStateOf<Rect?>(null) }
    val overseasCountryGuideRect = remember { mutableStateOf<Rect?>(null) }

    LaunchedEffect(homeInitialAreaPreference.value) {
        syncHomeInitialArea(container, homeInitialAreaPreference, selectedHomeAreaId)
    }
    // Reruns on a tab switch and on every new area list.
    LaunchedEffect(selectedIndex.value, areaRows.value) {
        BsAppOverseasGuideEffectImpl(container, selectedIndex.value, areaRows.value, showOverseasGuide, showOverseasCountryGuide)
    }

    HomeBoardPickerScreen(
        repository = container.catalogRepository,
        selectedAreaId = selectedHomeAreaId.value,
        onAreaSelected = { areaId ->
            selectedHomeAreaId.value = areaId
            settings.setLastHomeAreaId(areaId)
        },
        onBoardSelected = { board ->
            scope.launch {
                navigateHomeBoardRoute(container, context, overlayStack, board.boardRouteKey, board.id, board.name)
            }
        },
        onOverseasGuideTargetBoundsChanged = { overseasGuideRect.value = it },
        onOverseasCountryGuideTargetBoundsChanged = { overseasCountryGuideRect.value = it },
        onOverseasSelected = {
            if (!showOverseasGuide.value && settings.shouldShowOverseasCountryGuide()) showOverseasCountryGuide.value = true
        },
    )
    // At most one guide is drawn, and the release guide takes priority over the country guide.
    if (showOverseasGuide.value) {
        SpotlightGuideOverlay(
            targetRect = overseasGuideRect.value,
            title = "海外の掲示板",
            description = "海外の国や地域の掲示板も選べるようになりました。",
            highlightLabel = "海外",
            actionLabel = "OK",
            onDismiss = {
                settings.finishOverseasReleaseGuide(skipped = true)
                showOverseasGuide.value = false
            },
            onContinue = {
                settings.finishOverseasReleaseGuide(skipped = false)
                showOverseasGuide.value = false
            },
        )
    } else if (showOverseasCountryGuide.value) {
        SpotlightGuideOverlay(
            targetRect = overseasCountryGuideRect.value,
            title = "国・地域を選ぶ",
            description = "ここから国や地域を選ぶと、その掲示板の一覧が開きます。",
            highlightLabel = "国・地域",
            actionLabel = "OK",
            onDismiss = {
                settings.finishOverseasCountryGuide()
                showOverseasCountryGuide.value = false
            },
            onContinue = {
                settings.finishOverseasCountryGuide()
                showOverseasCountryGuide.value = false
            },
        )
    }
}
