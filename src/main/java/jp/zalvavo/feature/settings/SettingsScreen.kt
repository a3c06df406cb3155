/*
 * The settings tab: the main list of settings, and the panes it opens (NG words, help, about).
 * Every value comes from the caller and every change goes back through a callback; the screen
 * itself remembers only which pane is open, the NG editors' text and its dialogs.
 */
package jp.zalvavo.feature.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import jp.zalvavo.core.designsystem.BsActionButton
import jp.zalvavo.core.designsystem.BsActionStyle
import jp.zalvavo.core.designsystem.BsChoiceChip
import jp.zalvavo.core.designsystem.BsScreenHeading
import jp.zalvavo.core.ng.NgMatchType
import jp.zalvavo.core.repository.AddNgKeywordResult
import jp.zalvavo.core.settings.ListDisplayDensity
import jp.zalvavo.core.settings.LongResponseCollapseThreshold
import jp.zalvavo.core.settings.NgDisplayMode
import jp.zalvavo.core.settings.ReaderBodySize
import jp.zalvavo.core.settings.ReaderInitialPosition
import jp.zalvavo.core.settings.ReaderResumePosition
import jp.zalvavo.core.settings.ReaderTitleMode
import jp.zalvavo.core.settings.ReplyTreeDisplayMode
import jp.zalvavo.core.settings.ThemeMode
import kotlinx.coroutines.launch

/**
 * Lays out the main settings list and replaces it entirely with one of three panes, chosen by
 * pane. Each control shows the value passed in and reports a change only through its callback, so
 * nothing moves until the caller passes a new value back. Callbacks with defaults or null let
 * callers leave out the resume positions, the reply tree, the guide bounds, the migration reset
 * and the rule-based NG editing.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun SettingsScreen(
    themeMode: ThemeMode,
    homeInitialAreaId: String?,
    listDisplayDensity: ListDisplayDensity,
    readerBodySize: ReaderBodySize,
    readerTitleMode: ReaderTitleMode,
    readerInitialPosition: ReaderInitialPosition,
    autoFavoriteNextThread: Boolean,
    autoUnfavoritePreviousThread: Boolean,
    ngDisplayMode: NgDisplayMode,
    duplicateResponseNgEnabled: Boolean,
    longResponseCollapseThreshold: LongResponseCollapseThreshold,
    areas: List<SettingsAreaUi>,
    ngKeywords: List<NgKeywordUi>,
    onThemeModeChange: (ThemeMode) -> Unit,
    onHomeInitialAreaChange: (String?) -> Unit,
    onListDisplayDensityChange: (ListDisplayDensity) -> Unit,
    onReaderBodySizeChange: (ReaderBodySize) -> Unit,
    onReaderTitleModeChange: (ReaderTitleMode) -> Unit,
    onReaderInitialPositionChange: (ReaderInitialPosition) -> Unit,
    onAutoFavoriteNextThreadChange: (Boolean) -> Unit,
    onAutoUnfavoritePreviousThreadChange: (Boolean) -> Unit,
    onNgDisplayModeChange: (NgDisplayMode) -> Unit,
    onDuplicateResponseNgEnabledChange: (Boolean) -> Unit,
    onLongResponseCollapseThresholdChange: (LongResponseCollapseThreshold) -> Unit,
    onExportConfig: () -> Unit,
    onImportConfig: () -> Unit,
    legacyCleanupSizeBytes: Long?,
    legacyCleanupBusy: Boolean,
    debugLogEnabled: Boolean,
    onLegacyCleanupClick: () -> Unit,
    onToggleDebugLog: () -> Boolean,
    onExportDebugLog: () -> Unit,
    onClearDebugLog: () -> Unit,
    onResetGuides: () -> Unit,
    onDebugLogEnabledChange: (Boolean) -> Unit,
    maxNgKeywords: Int,
    onAddNgKeyword: (String) -> Unit,
    onUpdateNgKeyword: (Long, String) -> Unit,
    onSetNgKeywordEnabled: (Long, Boolean) -> Unit,
    onDeleteNgKeyword: (Long) -> Unit,
    onAddRule: (suspend (String, NgMatchType) -> AddNgKeywordResult?)? = null,
    onUpdateRule: (suspend (Long, String, NgMatchType) -> AddNgKeywordResult?)? = null,
    normalReaderPosition: ReaderResumePosition = ReaderResumePosition.Previous,
    patrolReaderPosition: ReaderResumePosition = ReaderResumePosition.New,
    onNormalReaderPositionChange: (ReaderResumePosition) -> Unit = {},
    onPatrolReaderPositionChange: (ReaderResumePosition) -> Unit = {},
    replyTreeDisplayMode: ReplyTreeDisplayMode = ReplyTreeDisplayMode.Branches,
    onReplyTreeDisplayModeChange: (ReplyTreeDisplayMode) -> Unit = {},
    onGuideBoundsChange: (Boolean, Rect?) -> Unit = { _, _ -> },
    onMigrationEvaluationReset: (suspend () -> Unit)? = null,
    migrationSourceName: String = "",
    migrationTargetName: String = "",
) {
    // Saved with rememberSaveable, so the open pane survives configuration changes; an enum value
    // can be saved in the state bundle.
    var pane by rememberSaveable { mutableStateOf(SettingsPane.Main) }
    // The device's back on the NG-word and About panes does what their heading's ← does; Help has its own.
    BackHandler(enabled = pane == SettingsPane.NgWords || pane == SettingsPane.About) { pane = SettingsPane.Main }
    // Each pane takes the whole screen. The main list's scroll state lives inside its branch, so
    // returning from a pane shows the main list from the top.
    when (pane) {
        // Help supplies its own back handling, so it is left out of the BackHandler above.
        SettingsPane.Help -> HelpScreen(onBack = { pane = SettingsPane.Main })
        SettingsPane.About -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            // The heading's trailing lambda is its ← action and matches what the BackHandler does.
            BsScreenHeading("このアプリについて") { pane = SettingsPane.Main }
            SettingsScreenSingletons.noticePanel()
            SettingsScreenSingletons.libraryPanel()
        }
        // Both the literal callbacks and the optional suspend rule callbacks are passed on, and
        // the pane's helpers decide which one to call.
        SettingsPane.NgWords -> NgWordsPane(
            keywords = ngKeywords,
            maxKeywords = maxNgKeywords,
            onAddRule = onAddRule,
            onUpdateRule = onUpdateRule,
            onAddLiteral = onAddNgKeyword,
            onUpdateLiteral = onUpdateNgKeyword,
            onSetEnabled = onSetNgKeywordEnabled,
            onDelete = onDeleteNgKeyword,
            onBack = { pane = SettingsPane.Main },
        )
        SettingsPane.Main -> Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp).testTag("settings-main"),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Each ChoiceRow offers every enum entry, in declaration order, as a chip.
            SettingsSection("表示") {
                ChoiceRow("テーマ", ThemeMode.entries, themeMode, { themeLabel(it) }, onThemeModeChange)
                ChoiceRow("一覧の表示密度", ListDisplayDensity.entries, listDisplayDensity, { densityLabel(it) }, onListDisplayDensityChange)
                ChoiceRow("本文の文字サイズ", ReaderBodySize.entries, readerBodySize, { bodySizeLabel(it) }, onReaderBodySizeChange)
                ChoiceRow("スレッドタイトル", ReaderTitleMode.entries, readerTitleMode, { titleModeLabel(it) }, onReaderTitleModeChange)
            }
            SettingsSection("ホーム") {
                // The first option is null, shown as "前回のエリア"; the label maps null or any id
                // missing from areas to that text. For example, areas [("a", "A")] give the chips
                // "前回のエリア" and "A". A stored id that is not in areas leaves no chip selected.
                ChoiceRow(
                    "起動時のエリア",
                    listOf<String?>(null) + areas.map { it.id },
                    homeInitialAreaId,
                    { id -> areas.firstOrNull { it.id == id }?.name ?: "前回のエリア" },
                    onHomeInitialAreaChange,
                )
            }
            SettingsSection("スレッド") {
                // Head is labelled 先頭 and every other entry 最新.
                ChoiceRow("開く位置", ReaderInitialPosition.entries, readerInitialPosition, { if (it == ReaderInitialPosition.Head) "先頭" else "最新" }, onReaderInitialPositionChange)
                // Both resume rows report their bounds for the reader-resume guide (false: normal, true: patrol).
                DisposableEffect(Unit) { GuideBoundsDisposable(onGuideBoundsChange) }
                // Bounds are reported in root coordinates after each layout pass; false marks the
                // normal row and true the patrol row.
                Column(Modifier.onGloballyPositioned { onGuideBoundsChange(false, it.boundsInRoot()) }) {
                    ChoiceRow("通常の再開位置", ReaderResumePosition.entries, normalReaderPosition, { resumeLabel(it) }, onNormalReaderPositionChange)
                }
                Column(Modifier.onGloballyPositioned { onGuideBoundsChange(true, it.boundsInRoot()) }) {
                    ChoiceRow("巡回の再開位置", ReaderResumePosition.entries, patrolReaderPosition, { resumeLabel(it) }, onPatrolReaderPositionChange)
                }
                // Branches is labelled 枝分かれ and every other entry レス順.
                ChoiceRow("返信ツリー", ReplyTreeDisplayMode.entries, replyTreeDisplayMode, { if (it == ReplyTreeDisplayMode.Branches) "枝分かれ" else "レス順" }, onReplyTreeDisplayModeChange)
                // The switch passes its requested value straight to the callback.
                SwitchRow("次スレをお気に入りに追加", autoFavoriteNextThread, onAutoFavoriteNextThreadChange)
                SwitchRow("前スレをお気に入りから外す", autoUnfavoritePreviousThread, onAutoUnfavoritePreviousThreadChange)
            }
            SettingsSection("NG") {
                ChoiceRow("NGレスの表示", NgDisplayMode.entries, ngDisplayMode, { ngDisplayLabel(it) }, onNgDisplayModeChange)
                SwitchRow("同一内容の連投をNGにする", duplicateResponseNgEnabled, onDuplicateResponseNgEnabledChange)
                // A null threshold is labelled "しない", otherwise the count plus 文字, e.g. a
                // threshold of 500 gives "500文字".
                ChoiceRow(
                    "長文レスの折りたたみ",
                    LongResponseCollapseThreshold.entries,
                    longResponseCollapseThreshold,
                    { it.threshold?.let { count -> "${count}文字" } ?: "しない" },
                    onLongResponseCollapseThresholdChange,
                )
                // The label shows the current count against the limit, e.g. 12 keywords with a
                // limit of 100 give "NGワード（12/100）".
                BsActionButton("NGワード（${ngKeywords.size}/$maxNgKeywords）", { pane = SettingsPane.NgWords }, style = BsActionStyle.Secondary)
            }
            SettingsSection("ガイド") {
                BsActionButton("ガイドをもう一度表示する", onResetGuides, style = BsActionStyle.Secondary)
            }
            SettingsSection("バックアップ") {
                Text("設定・お気に入り・NGワードをファイルに保存し、別の端末へ移せます。", style = MaterialTheme.typography.bodySmall)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    BsActionButton("エクスポート", onExportConfig, style = BsActionStyle.Secondary)
                    BsActionButton("インポート", onImportConfig, style = BsActionStyle.Secondary)
                }
            }
            // The whole data section is omitted when the caller passes no size, and the row is
            // disabled while a cleanup is busy.
            legacyCleanupSizeBytes?.let { sizeBytes ->
                SettingsSection("データ管理") {
                    LegacyDatabaseCleanupSettingsRow(sizeBytes, onLegacyCleanupClick, enabled = !legacyCleanupBusy)
                }
            }
            SettingsSection("デバッグ") {
                // The switch's requested value is ignored: onToggleDebugLog runs, and its returned
                // Boolean is what goes to onDebugLogEnabledChange.
                SwitchRow("デバッグログを記録する", debugLogEnabled, { onDebugLogEnabledChange(onToggleDebugLog()) })
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    BsActionButton("ログをエクスポート", onExportDebugLog, style = BsActionStyle.Secondary)
                    BsActionButton("ログを削除", onClearDebugLog, style = BsActionStyle.Danger)
                }
                // The migration reset appears only while debug logging is on and a reset callback
                // was supplied.
                if (debugLogEnabled && onMigrationEvaluationReset != null) {
                    MigrationResetEntry(onMigrationEvaluationReset, migrationSourceName, migrationTargetName)
                }
            }
            SettingsSection("その他") {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both buttons only switch the pane; nothing is reported to the caller.
                    BsActionButton("使い方", { pane = SettingsPane.Help }, style = BsActionStyle.Secondary)
                    BsActionButton("このアプリについて", { pane = SettingsPane.About }, style = BsActionStyle.Secondary)
                }
            }
        }
    }
}

/** One notice of the About pane, as a bulleted line. */
@Composable
internal fun NoticeLine(text: String) {
    // Weight 1 lets long notice text wrap beside the bullet instead of pushing past the row.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("•", style = MaterialTheme.typography.bodyMedium)
        Text(text, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * A danger button that opens a confirmation dialog for the migration reset; whether it is open,
 * busy or failed is state local to this entry.
 */
@Composable
private fun MigrationResetEntry(onMigrationEvaluationReset: suspend () -> Unit, sourceName: String, targetName: String) {
    val scope = rememberCoroutineScope()
    var open by remember { mutableStateOf(false) }
    // Busy and error are kept as MutableState objects rather than delegated properties, so they
    // can be passed to resetMigrationEvaluation inside the launched coroutine.
    val resetBusy = remember { mutableStateOf(false) }
    val resetError = remember { mutableStateOf<String?>(null) }
    // Opening the dialog clears any error from an earlier attempt.
    BsActionButton("再移行を予約して再起動", { resetError.value = null; open = true }, style = BsActionStyle.Danger)
    if (open) {
        // onConfirm sets busy before launching, so the dialog shows checking at once; while busy,
        // dismissing is ignored and the dialog stays open.
        MigrationEvaluationResetDialog(
            sourceName = sourceName,
            targetName = targetName,
            checking = resetBusy.value,
            error = resetError.value,
            onConfirm = {
                resetBusy.value = true
                scope.launch { resetMigrationEvaluation(onMigrationEvaluationReset, resetError, resetBusy) }
            },
            onDismiss = { if (!resetBusy.value) open = false },
        )
    }
}

/**
 * Lists the NG keywords with an editor for adding at the top. Any one keyword can switch into an
 * inline editor in place of its row, and saves go through addNgWordRule or updateNgWordRule with
 * both the suspend rule callback and the literal fallback.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun NgWordsPane(
    keywords: List<NgKeywordUi>,
    maxKeywords: Int,
    onAddRule: (suspend (String, NgMatchType) -> AddNgKeywordResult?)?,
    onUpdateRule: (suspend (Long, String, NgMatchType) -> AddNgKeywordResult?)?,
    onAddLiteral: (String) -> Unit,
    onUpdateLiteral: (Long, String) -> Unit,
    onSetEnabled: (Long, Boolean) -> Unit,
    onDelete: (Long) -> Unit,
    onBack: () -> Unit,
) {
    // Text and match type of the add editor; the type starts as Literal.
    var newValue by remember { mutableStateOf("") }
    var newType by remember { mutableStateOf(NgMatchType.Literal) }
    // At most one keyword is edited at a time; null means none.
    var editingId by remember { mutableStateOf<Long?>(null) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp).testTag("ng-words")) {
        BsScreenHeading("NGワード", onBack)
        Text("${keywords.size} / ${maxKeywords}件", style = MaterialTheme.typography.labelMedium)
        // After a save, onSaved clears the text but keeps the chosen type for the next rule.
        NgRuleEditor(
            value = newValue,
            type = newType,
            onValueChange = { newValue = it },
            onTypeChange = { newType = it },
            saveLabel = "追加",
            tag = "ng-add",
            onSave = { raw, type -> addNgWordRule(raw, type, onAddRule, keywords, maxKeywords, onAddLiteral) },
            onSaved = { newValue = "" },
        )
        // The rows are composed in a scrolling Column rather than a lazy list, so every keyword is
        // composed at once.
        keywords.forEach { item ->
            HorizontalDivider(Modifier.padding(vertical = 8.dp))
            if (editingId == item.id) {
                Column {
                    // Keyed on item.id, so the fields start from the stored keyword and type; an
                    // unknown match-type token starts as Literal.
                    var value by remember(item.id) { mutableStateOf(item.keyword) }
                    var type by remember(item.id) { mutableStateOf(NgMatchType.fromToken(item.matchType) ?: NgMatchType.Literal) }
                    // The Column's ColumnScope is captured so it can be passed to updateNgWordRule
                    // along with the item.
                    val editor: ColumnScope = this
                    NgRuleEditor(
                        value = value,
                        type = type,
                        onValueChange = { value = it },
                        onTypeChange = { type = it },
                        saveLabel = "保存",
                        tag = "ng-edit-${item.id}",
                        onSave = { raw, matchType -> updateNgWordRule(raw, matchType, onUpdateRule, item, editor, onUpdateLiteral) },
                        onSaved = { editingId = null },
                        onCancel = { editingId = null },
                    )
                }
            } else {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Column(Modifier.weight(1f)) {
                        Text(item.keyword, fontWeight = FontWeight.Bold)
                        // A token that NgMatchType does not recognise is shown as the raw token
                        // text.
                        Text(NgMatchType.fromToken(item.matchType)?.label ?: item.matchType, style = MaterialTheme.typography.labelSmall)
                        item.error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                    }
                    // The switch reports the change straight to onSetEnabled; no local copy of the
                    // enabled flag is kept.
                    Switch(item.enabled, { onSetEnabled(item.id, it) })
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    BsActionButton("編集", { editingId = item.id }, style = BsActionStyle.Secondary)
                    // Deletes at once through onDelete, with no confirmation in this pane.
                    BsActionButton("削除", { onDelete(item.id) }, style = BsActionStyle.Danger)
                }
            }
        }
    }
}

/**
 * Bold title, the section's content, then a divider, with 8 dp between them.
 */
@Composable
private fun SettingsSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        content()
        HorizontalDivider()
    }
}

/**
 * A labelled row of chips that wraps when needed, one chip per option. Selection is by equality
 * with selected, and tapping the chip already selected does nothing, so onSelect fires only for a
 * real change.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun <T> ChoiceRow(title: String, options: List<T>, selected: T, label: (T) -> String, onSelect: (T) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(title, style = MaterialTheme.typography.labelLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            options.forEach { option ->
                BsChoiceChip(label(option), selected = option == selected, onClick = { if (option != selected) onSelect(option) })
            }
        }
    }
}

/**
 * The test tag is built from the title, so each switch needs its own title for its tag to be
 * unique.
 */
@Composable
private fun SwitchRow(title: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        Switch(checked, onCheckedChange, Modifier.testTag("switch-$title"))
    }
}

/**
 * An exhaustive when over the enum with no else branch, so a new ThemeMode entry will not compile
 * until it has a label.
 */
private fun themeLabel(mode: ThemeMode) = when (mode) {
    ThemeMode.System -> "端末に合わせる"
    ThemeMode.Light -> "ライト"
    ThemeMode.Dark -> "ダーク"
}

/**
 * Standard shares the label 標準 with ReaderBodySize.Standard below.
 */
private fun densityLabel(density: ListDisplayDensity) = when (density) {
    ListDisplayDensity.Comfortable -> "ゆったり"
    ListDisplayDensity.Standard -> "標準"
    ListDisplayDensity.Compact -> "コンパクト"
}

private fun bodySizeLabel(size: ReaderBodySize) = when (size) {
    ReaderBodySize.Small -> "小"
    ReaderBodySize.Standard -> "標準"
    ReaderBodySize.Large -> "大"
}

private fun titleModeLabel(mode: ReaderTitleMode) = when (mode) {
    ReaderTitleMode.Normal -> "通常"
    ReaderTitleMode.Compact -> "コンパクト"
    ReaderTitleMode.Minimal -> "最小"
}

/**
 * Only two entries, so the resume rows always show two chips.
 */
private fun resumeLabel(position: ReaderResumePosition) = when (position) {
    ReaderResumePosition.New -> "新着から"
    ReaderResumePosition.Previous -> "前回の位置"
}

/**
 * Also exhaustive, so a new NgDisplayMode entry needs a label here before it compiles.
 */
private fun ngDisplayLabel(mode: NgDisplayMode) = when (mode) {
    NgDisplayMode.Collapsed -> "折りたたむ"
    NgDisplayMode.Revealable -> "タップで表示"
    NgDisplayMode.Hidden -> "表示しない"
}
