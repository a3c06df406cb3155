/*
 * Root tab 3, Settings, joined to the repositories: each setting is saved through
 * SettingsRepository, NG keywords through NgWordRepository, the configuration backup and the
 * debug log through documents the user creates or opens. Also the legacy-database cleanup offer,
 * which BsApp hosts once at its root (CleanupOfferHost), and the dialogs of its result.
 */
package jp.zalvavo

import android.app.Activity
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalContext
import jp.zalvavo.core.database.v2.bootstrap.MigrationEvaluationReset
import jp.zalvavo.core.designsystem.SpotlightGuideOverlay
import jp.zalvavo.core.ng.NgMatchType
import jp.zalvavo.core.ng.NgWordLimits
import jp.zalvavo.core.repository.NgKeywordItem
import jp.zalvavo.feature.settings.LegacyDatabaseCleanupDialog
import jp.zalvavo.feature.settings.LegacyDatabaseCleanupResultDialog
import jp.zalvavo.feature.settings.NgKeywordUi
import jp.zalvavo.feature.settings.SettingsAreaUi
import jp.zalvavo.feature.settings.SettingsScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Collects every setting, the areas, NG keywords and the cleanup state, and passes each value with
 * its setter to SettingsScreen; a Box on top layers the cleanup confirmation and the reader-resume
 * guide over the screen.
 */
@Composable
internal fun SettingsTab(container: BsAppContainer, selectedIndex: MutableState<Int>) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val settings = container.settingsRepository
    // Each delegated setting recomposes the screen when its repository value changes.
    val themeMode by settings.themeMode.collectAsState()
    val homeInitialArea by settings.homeInitialArea.collectAsState()
    val listDisplayDensity by settings.listDisplayDensity.collectAsState()
    val readerBodySize by settings.readerBodySize.collectAsState()
    val readerHeaderPreference by settings.readerHeaderPreference.collectAsState()
    val readerInitialPosition by settings.readerInitialPosition.collectAsState()
    val normalReaderPosition by settings.normalReaderPosition.collectAsState()
    val patrolReaderPosition by settings.patrolReaderPosition.collectAsState()
    val replyTreeDisplayMode by settings.replyTreeDisplayMode.collectAsState()
    val autoFavoriteNextThread by settings.autoFavoriteNextThread.collectAsState()
    val autoUnfavoritePreviousThread by settings.autoUnfavoritePreviousThread.collectAsState()
    val ngDisplayMode by settings.ngDisplayMode.collectAsState()
    val duplicateResponseNgEnabled by settings.duplicateResponseNgEnabled.collectAsState()
    val longResponseCollapseThreshold by settings.longResponseCollapseThreshold.collectAsState()
    // Both flows are remembered once and start as empty lists, so the area picker and NG list are
    // empty until their first emission.
    val areaRows by remember { container.catalogRepository.observeAreas() }.collectAsState(initial = emptyList())
    val ngKeywordItems by remember { container.ngWordRepository.observeKeywords() }.collectAsState(initial = emptyList())
    val cleanupRepository = container.legacyDatabaseCleanupRepository
    // The same cleanup state is observed by CleanupOfferHost, which shows the result dialog for
    // deletions started here.
    val cleanupState by cleanupRepository.state.collectAsState()
    // Seeded once from the repository; after that only onDebugLogEnabledChange updates this copy,
    // since onToggleDebugLog does not write it.
    var debugLogEnabled by remember { mutableStateOf(container.debugLogRepository.isEnabled()) }
    // Controls the settings-row confirmation only; CleanupOfferHost keeps its own visibility for
    // the start-time offer.
    var showCleanupConfirm by remember { mutableStateOf(false) }
    // Any result closes the confirmation, leaving the result dialog in CleanupOfferHost in its
    // place.
    LaunchedEffect(cleanupState.result) { if (cleanupState.result != null) showCleanupConfirm = false }

    // The reader-resume guide points at the normal (false) and patrol (true) resume rows.
    val readerResumeGuideStep = remember { mutableStateOf<Int?>(null) }
    // Keys are the patrol flag reported by onGuideBoundsChange: false for the normal resume row,
    // true for the patrol row.
    val readerResumeGuideRects = remember { mutableStateMapOf<Boolean, Rect>() }
    // Runs the guide updater each time the selected tab changes, so the guide step is looked up
    // again when this tab is opened.
    LaunchedEffect(selectedIndex.value) { bsAppReaderResumeGuideUpdater(container, selectedIndex, readerResumeGuideStep) }

    // The launch argument is the suggested file name; a null URI means the user cancelled, and
    // then nothing is exported.
    val exportConfigLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        uri?.let { scope.launch { exportConfigToUri(context, container, it) } }
    }
    // OpenDocument is given several MIME types so that a backup saved as plain text or
    // octet-stream can also be picked.
    val importConfigLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let {
            scope.launch {
                // The file is read on the IO dispatcher, and importConfigJson then runs back on
                // the scope's own context.
                val json = withContext(Dispatchers.IO) {
                    // runCatching turns any read exception into null, and a null stream also gives
                    // null, so both lead to the same failure toast; use closes the reader.
                    runCatching { context.contentResolver.openInputStream(it)?.bufferedReader(Charsets.UTF_8)?.use { reader -> reader.readText() } }
                        .getOrNull()
                }
                if (json == null) {
                    Toast.makeText(context, "インポートに失敗しました", Toast.LENGTH_SHORT).show()
                } else {
                    importConfigJson(context, container, json)
                }
            }
        }
    }
    // Debug logs are exported as NDJSON with the suggested name debug-log.jsonl; a cancelled
    // picker does nothing.
    val exportDebugLogLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/x-ndjson")) { uri ->
        uri?.let { scope.launch { exportDebugLogToUri(context, container, it) } }
    }

    // The Box lets the confirmation dialog and the spotlight guide be drawn over SettingsScreen.
    Box(Modifier.fillMaxSize()) {
        // Most setters are passed as method references; NG list edits launch on the scope, while
        // onAddRule and onUpdateRule call the same helpers without scope.launch. onResetGuides
        // recomputes the guide step right away, and the migration reset passes a null Activity
        // when the context is not one.
        SettingsScreen(
            themeMode = themeMode,
            homeInitialAreaId = homeInitialArea.areaId,
            listDisplayDensity = listDisplayDensity,
            readerBodySize = readerBodySize,
            readerTitleMode = readerHeaderPreference.titleMode,
            readerInitialPosition = readerInitialPosition,
            autoFavoriteNextThread = autoFavoriteNextThread,
            autoUnfavoritePreviousThread = autoUnfavoritePreviousThread,
            ngDisplayMode = ngDisplayMode,
            duplicateResponseNgEnabled = duplicateResponseNgEnabled,
            longResponseCollapseThreshold = longResponseCollapseThreshold,
            areas = areaRows.map { SettingsAreaUi(it.areaId, it.areaName) },
            ngKeywords = ngKeywordItems.map { it.toNgKeywordUi() },
            onThemeModeChange = settings::setThemeMode,
            onHomeInitialAreaChange = settings::setHomeInitialArea,
            onListDisplayDensityChange = settings::setListDisplayDensity,
            onReaderBodySizeChange = settings::setReaderBodySize,
            onReaderTitleModeChange = settings::setReaderTitleMode,
            onReaderInitialPositionChange = settings::setReaderInitialPosition,
            onAutoFavoriteNextThreadChange = settings::setAutoFavoriteNextThread,
            onAutoUnfavoritePreviousThreadChange = settings::setAutoUnfavoritePreviousThread,
            onNgDisplayModeChange = settings::setNgDisplayMode,
            onDuplicateResponseNgEnabledChange = { enabled -> scope.launch { setDuplicateResponseNgEnabled(container, enabled) } },
            onLongResponseCollapseThresholdChange = settings::setLongResponseCollapseThreshold,
            onExportConfig = { exportConfigLauncher.launch("settings-backup.json") },
            onImportConfig = { importConfigLauncher.launch(arrayOf("application/json", "text/plain", "application/octet-stream")) },
            legacyCleanupSizeBytes = cleanupState.candidate?.totalBytes,
            legacyCleanupBusy = cleanupState.busy,
            debugLogEnabled = debugLogEnabled,
            onLegacyCleanupClick = { showCleanupConfirm = true },
            onToggleDebugLog = { container.debugLogRepository.toggleEnabled() },
            onExportDebugLog = { exportDebugLogLauncher.launch("debug-log.jsonl") },
            onClearDebugLog = { scope.launch { clearDebugLog(container, context) } },
            onResetGuides = {
                settings.resetReaderGuides()
                bsAppReaderResumeGuideUpdater(container, selectedIndex, readerResumeGuideStep)
            },
            onDebugLogEnabledChange = { debugLogEnabled = it },
            maxNgKeywords = NgWordLimits.MAX_KEYWORDS,
            onAddNgKeyword = { keyword -> scope.launch { addNgKeywordOfType(container, keyword, NgMatchType.Literal) } },
            onUpdateNgKeyword = { id, keyword -> scope.launch { ngKeywordUpdateAction(container, id, keyword, NgMatchType.Literal) } },
            onSetNgKeywordEnabled = { id, enabled -> scope.launch { setNgKeywordEnabled(container, id, enabled) } },
            onDeleteNgKeyword = { id -> scope.launch { deleteNgKeyword(container, id) } },
            onAddRule = { keyword, matchType -> addNgKeywordOfType(container, keyword, matchType) },
            onUpdateRule = { id, keyword, matchType -> ngKeywordUpdateAction(container, id, keyword, matchType) },
            normalReaderPosition = normalReaderPosition,
            patrolReaderPosition = patrolReaderPosition,
            onNormalReaderPositionChange = settings::setNormalReaderPosition,
            onPatrolReaderPositionChange = settings::setPatrolReaderPosition,
            replyTreeDisplayMode = replyTreeDisplayMode,
            onReplyTreeDisplayModeChange = settings::setReplyTreeDisplayMode,
            onGuideBoundsChange = { patrol, rect ->
                if (rect == null) readerResumeGuideRects.remove(patrol) else readerResumeGuideRects[patrol] = rect
            },
            onMigrationEvaluationReset = { restartAfterMigration(context as? Activity, context) },
            migrationSourceName = MigrationEvaluationReset.SOURCE_NAME,
            migrationTargetName = MigrationEvaluationReset.TARGET_NAME,
        )
        // Read into a local so that the dialog's delete handler keeps the generationKey of the
        // candidate it was shown for.
        val candidate = cleanupState.candidate
        // Needs a user request, a current candidate and no result yet; the dialog opens already in
        // confirm mode, so one tap deletes.
        if (showCleanupConfirm && candidate != null && cleanupState.result == null) {
            LegacyDatabaseCleanupDialog(
                sizeBytes = candidate.totalBytes,
                confirm = true,
                deleting = cleanupState.busy,
                onDelete = { cleanupRepository.deleteConfirmed(candidate.generationKey) },
                onDismiss = { showCleanupConfirm = false },
            )
        }
        // A null step means no guide is pending.
        val step = readerResumeGuideStep.value
        // Step 0 uses the normal row (false) and any other step the patrol row (true); if that row
        // has not reported bounds, no overlay is drawn.
        val guideRect = step?.let { readerResumeGuideRects[it == 1] }
        if (step != null && guideRect != null) {
            // Dismissing counts as skipped and continuing does not; either way the next step is
            // read back from settings, and a null step ends the guide.
            val advance = { skipped: Boolean ->
                settings.advanceReaderResumeGuide(skipped)
                readerResumeGuideStep.value = settings.pendingReaderResumeGuideStep()
            }
            // Step 0 describes the normal resume position and offers Next; any later step
            // describes the patrol one and offers OK.
            SpotlightGuideOverlay(
                targetRect = guideRect,
                title = if (step == 0) "通常の再開位置" else "巡回の再開位置",
                description = if (step == 0) {
                    "スレッドを開いたとき、前回の位置と新着のどちらから読むかを選べます。"
                } else {
                    "巡回で開くスレッドの再開位置は、ここで別に選べます。"
                },
                highlightLabel = if (step == 0) "通常" else "巡回",
                actionLabel = if (step == 0) "次へ" else "OK",
                onDismiss = { advance(true) },
                onContinue = { advance(false) },
            )
        }
    }
}

/**
 * The start-time offer to delete the legacy database files left after migration, and the result
 * dialog of any deletion (from the offer or from the settings row). BsApp calls it once at its
 * root; cleanupOfferVisible is shared with the app-open-ad gate.
 */
@Composable
internal fun CleanupOfferHost(
    container: BsAppContainer,
    cleanupPromptHostReady: Boolean = true,
    cleanupOfferVisible: MutableIntState = remember { mutableIntStateOf(0) },
) {
    // The lifecycle launcher below starts only when the context is an Activity.
    val activity = LocalContext.current as? Activity
    val cleanupRepository = container.legacyDatabaseCleanupRepository
    // Kept as a State holder rather than a delegated value because bsAppCleanupPromptCheck
    // receives the holder itself.
    val cleanupOfferState = cleanupRepository.state.collectAsState()
    // The offer's key and size are stored here by the prompt check; a null key keeps the offer
    // dialog hidden even while it is marked visible.
    val cleanupOfferKey = remember { mutableStateOf<String?>(null) }
    val cleanupOfferBytes = remember { mutableStateOf(0L) }
    // Two-step deletion: the first Delete tap only sets confirm, and a second tap deletes.
    var confirm by remember { mutableStateOf(false) }
    if (activity != null) {
        // Keyed on the Activity, so it restarts only if a different Activity hosts this
        // composable.
        LaunchedEffect(activity) { bsAppCleanupLifecycleLauncher(activity, cleanupRepository, container) }
    }
    // Reruns when the cleanup state, host readiness or offer visibility changes, passing
    // visibility both as a Boolean and as the holder the check can set.
    LaunchedEffect(cleanupOfferState.value, cleanupPromptHostReady, cleanupOfferVisible.intValue) {
        bsAppCleanupPromptCheck(
            cleanupPromptHostReady, cleanupOfferVisible.intValue != 0, cleanupOfferState, cleanupOfferKey, cleanupOfferBytes, cleanupOfferVisible,
        )
    }
    // Reruns on every visibility change, passing the current key and the repository to
    // bsAppCleanupOfferAcknowledger.
    LaunchedEffect(cleanupOfferVisible.intValue) { bsAppCleanupOfferAcknowledger(cleanupOfferVisible, cleanupOfferKey, cleanupRepository) }
    val state = cleanupOfferState.value
    // A result from any deletion hides the offer and resets the two-step confirm, so the result
    // dialog takes its place.
    LaunchedEffect(state.result) {
        if (state.result != null) {
            cleanupOfferVisible.intValue = 0
            confirm = false
        }
    }
    val key = cleanupOfferKey.value
    // Shown only while marked visible, with a stored key and no result; dismissing tells the
    // repository the offer for that key was declined.
    if (cleanupOfferVisible.intValue != 0 && key != null && state.result == null) {
        LegacyDatabaseCleanupDialog(
            sizeBytes = cleanupOfferBytes.value,
            confirm = confirm,
            deleting = state.busy,
            onDelete = { if (confirm) cleanupRepository.deleteConfirmed(key) else confirm = true },
            onDismiss = {
                cleanupRepository.dismissOffer(key)
                cleanupOfferVisible.intValue = 0
                confirm = false
            },
        )
    }
    val result = state.result
    // Waits until the repository is no longer busy; retry deletes again with the last operation's
    // generationKey and does nothing when no operation is recorded.
    if (result != null && !state.busy) {
        LegacyDatabaseCleanupResultDialog(
            freedBytes = result.freedBytes,
            remainingBytes = result.remainingBytes,
            remainingNames = result.remainingNames,
            errorMessage = result.errorMessage,
            onRetry = { state.operation?.let { cleanupRepository.deleteConfirmed(it.generationKey) } },
            onDismiss = cleanupRepository::dismissResult,
        )
    }
}

/**
 * Copies id, text, enabled flag, match type and regex error, in that order, into the settings UI
 * model.
 */
private fun NgKeywordItem.toNgKeywordUi() = NgKeywordUi(keywordId, keyword, enabled, matchType, regexError)
