/*
 * Builds the favorites management screen, with one tab for creating, renaming and deleting
 * favorite groups and another for moving boards that hold favorite threads between groups. The
 * top-level composable collects repository flows into state, keeps dialog and tab state in
 * remembered variables, and passes that data to the list and dialog composables as plain lists and
 * callbacks. Every repository write runs in the screen's coroutine scope, and its sealed result is
 * turned into a snackbar message by the `toUserMessage` extensions at the end. Dialogs show
 * whenever their target state is set and close by resetting that state.
 */
package jp.zalvavo.feature.favorites

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Clear
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import jp.zalvavo.core.database.v2.AssignBoardResult
import jp.zalvavo.core.database.v2.CreateFavoriteGroupResult
import jp.zalvavo.core.database.v2.DeleteFavoriteGroupResult
import jp.zalvavo.core.database.v2.FavoriteGroupConstraints
import jp.zalvavo.core.database.v2.FavoriteGroupRepository
import jp.zalvavo.core.database.v2.RenameFavoriteGroupResult
import jp.zalvavo.core.database.v2.UnassignBoardResult
import jp.zalvavo.core.database.v2.V2FavoriteBoardAssignmentRow
import jp.zalvavo.core.database.v2.V2FavoriteGroupSummaryRow
import jp.zalvavo.core.designsystem.LocalBsSemanticColors

import kotlinx.coroutines.launch

/**
 * Screen entry point. It owns all mutable UI state, so the child composables stay stateless apart
 * from their own dropdown-open flags. `onBack` is only wired to the navigation icon.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FavoriteGroupManagementScreen(
    repository: FavoriteGroupRepository,
    onBack: () -> Unit,
) {
    // Group summaries drive both tabs, the create button's limit check, the delete menu visibility
    // and the delete dialog's destination list.
    val groups by repository.observeGroups().collectAsState(initial = emptyList())
    // This board list is only used for counting boards per group, both on the Groups tab and for
    // the delete dialog's assigned count. The Boards tab shows `favoriteThreadBoards` instead.
    val boards by repository.observeBoardAssignments("").collectAsState(initial = emptyList())

    // The tab starts on Groups on each new entry into composition because plain `remember` is not
    // saved across configuration changes.
    var pane by remember { mutableStateOf(FavoriteManagementPane.Groups) }
    var boardSearch by remember { mutableStateOf("") }
    // Keying `remember` on the query rebuilds the flow on every search change, and
    // `collectAsState` then restarts collection. Without the key, the flow built for the first
    // query would be kept forever.
    val favoriteThreadBoards by remember(boardSearch) {
        repository.observeFavoriteThreadBoardAssignments(boardSearch)
    }.collectAsState(initial = emptyList())

    // One snackbar host is shared by every action, so a later message waits until the current one
    // is dismissed.
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // Wraps the suspending `showSnackbar` in a new coroutine so that callers do not have to wait
    // for the snackbar to be dismissed.
    fun showMessage(message: String) {
        scope.launch { snackbarHostState.showSnackbar(message) }
    }

    // True only for the create flow. Rename is signalled by a non-null `renameTarget`, and both
    // flows share `nameInput`.
    var showNameDialog by remember { mutableStateOf(false) }
    var renameTarget by remember { mutableStateOf<V2FavoriteGroupSummaryRow?>(null) }
    var nameInput by remember { mutableStateOf("") }
    // `deleteTarget` opens the delete dialog, and `deleteTargetKey` holds the destination group
    // chosen for its boards and threads.
    var deleteTarget by remember { mutableStateOf<V2FavoriteGroupSummaryRow?>(null) }
    var deleteTargetKey by remember { mutableStateOf<Long?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("お気に入り管理") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // Back navigation is delegated to the caller, and no state is cleaned up
                        // here.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "戻る")
                    }
                },
                actions = {
                    if (pane == FavoriteManagementPane.Groups) {
                        // Prefills a numbered default name from the current count. With 3 groups,
                        // for example, the field starts as "グループ4". The button is disabled once
                        // the count reaches `FavoriteGroupConstraints.MAX_GROUPS`.
                        IconButton(
                            onClick = {
                                nameInput = "グループ${groups.size + 1}"
                                showNameDialog = true
                            },
                            enabled = groups.size < FavoriteGroupConstraints.MAX_GROUPS,
                        ) {
                            // The create button only appears on the Groups tab.
                            Icon(Icons.Outlined.Add, contentDescription = "グループを作成")
                        }
                    }
                },
                windowInsets = WindowInsets(0, 0, 0, 0),
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            // The selected index comes from the enum ordinal, so the `FavoriteManagementPane`
            // constant order must match the order of the two tabs below.
            TabRow(selectedTabIndex = pane.ordinal) {
                // Tab clicks only switch `pane`, and the Boards search text survives switching
                // back and forth.
                Tab(
                    selected = pane == FavoriteManagementPane.Groups,
                    onClick = { pane = FavoriteManagementPane.Groups },
                    text = { Text("グループ") },
                )
                Tab(
                    selected = pane == FavoriteManagementPane.Boards,
                    onClick = { pane = FavoriteManagementPane.Boards },
                    text = { Text("板、スレ") },
                )
            }
            // Only the active pane is composed, so each list's scroll position is lost when tabs
            // are switched.
            when (pane) {
                // Rename prefills the field with the current name so the dialog opens with it.
                FavoriteManagementPane.Groups -> GroupList(
                    groups = groups,
                    boards = boards,
                    onRename = { group ->
                        renameTarget = group
                        nameInput = group.name
                    },
                    onDelete = { group ->
                        deleteTarget = group
                        deleteTargetKey = groups.firstOrNull {
                            // Preselects the first other group as the move destination. It stays
                            // null only when no other group exists, which the hidden delete menu
                            // item already prevents.
                            it.favoriteGroupKey != group.favoriteGroupKey
                        }?.favoriteGroupKey
                    },
                )
                // Shows boards from the search-filtered flow, not the unfiltered `boards` list.
                FavoriteManagementPane.Boards -> BoardAssignmentList(
                    groups = groups,
                    boards = favoriteThreadBoards,
                    query = boardSearch,
                    onQueryChange = { boardSearch = it },
                    onAssignmentChange = { board, groupKey ->
                        scope.launch {
                            // Boards without a preferred route key are skipped silently. Their
                            // dropdown button is disabled, so this is a second guard.
                            val routeKey = board.preferredBoardRouteKey ?: return@launch
                            // A null key means "unassign", which is sent by the row's "未設定にする"
                            // item.
                            if (groupKey == null) {
                                // The snackbar is shown inside the same coroutine, so it appears
                                // only after the repository call returns.
                                val result = repository.unassignBoard(board.boardKey)
                                snackbarHostState.showSnackbar(result.toUserMessage(board.boardName))
                            } else {
                                // Assigning passes the board's route key along with the
                                // destination group.
                                val result = repository.assignBoard(board.boardKey, groupKey, routeKey)
                                snackbarHostState.showSnackbar(result.toUserMessage(board.boardName))
                            }
                        }
                    },
                )
            }
        }
    }

    // The same dialog serves create and rename. A non-null `renameTarget` selects rename mode even
    // if `showNameDialog` is false.
    if (showNameDialog || renameTarget != null) {
        // Captured into a local so that the confirm coroutine keeps the group that was open when
        // the user pressed save.
        val target = renameTarget
        GroupNameDialog(
            title = if (target == null) "グループを作成" else "グループ名を変更",
            name = nameInput,
            onNameChange = { nameInput = it },
            onDismiss = {
                showNameDialog = false
                renameTarget = null
            },
            onConfirm = {
                scope.launch {
                    // Both branches close the dialog after any result, including failures such as
                    // a duplicate name, and the result message is the only feedback.
                    if (target == null) {
                        showMessage(repository.createGroup(nameInput).toUserMessage())
                        showNameDialog = false
                    } else {
                        // Uses the current `nameInput` at the time the coroutine runs, not a
                        // snapshot taken when the dialog opened.
                        val result = repository.renameGroup(target.favoriteGroupKey, nameInput)
                        showMessage(result.toUserMessage())
                        renameTarget = null
                    }
                }
            },
        )
    }

    // The dialog is composed only while a delete target is set, and `let` gives a stable reference
    // to the group.
    deleteTarget?.let { group ->
        val assignedCount = boards.count { it.favoriteGroupKey == group.favoriteGroupKey }
        // Read into a local for the dialog parameter. The confirm lambda still reads the live
        // `deleteTargetKey` state.
        val target = deleteTargetKey
        DeleteGroupDialog(
            group = group,
            targets = groups.filterNot { it.favoriteGroupKey == group.favoriteGroupKey },
            assignedBoardCount = assignedCount,
            targetKey = target,
            onTargetSelect = { deleteTargetKey = it },
            onDismiss = { deleteTarget = null },
            onConfirm = {
                scope.launch {
                    // When no boards are assigned, null is sent as the destination even if a group
                    // was preselected. Otherwise the chosen key is sent, and it may be null if
                    // none was picked.
                    val result = repository.deleteGroup(
                        group.favoriteGroupKey,
                        if (assignedCount == 0) null else deleteTargetKey,
                    )
                    // The message uses the group name captured before deletion.
                    showMessage(result.toUserMessage(group.name))
                    // Both values are cleared after any result, so a failed delete also closes the
                    // dialog.
                    deleteTarget = null
                    deleteTargetKey = null
                }
            },
        )
    }
}

/**
 * Stateless list of groups. Each card shows the group's thread count and the number of boards
 * assigned to it, and offers a rename/delete menu.
 */
@Composable
fun GroupList(
    groups: List<V2FavoriteGroupSummaryRow>,
    boards: List<V2FavoriteBoardAssignmentRow>,
    onRename: (V2FavoriteGroupSummaryRow) -> Unit,
    onDelete: (V2FavoriteGroupSummaryRow) -> Unit,
) {
    // The card list fills the Groups pane under the tabs.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Keying items by group key ties each row's `menuOpen` state to its group, so reordering
        // or removal does not move an open menu to another row.
        itemsIndexed(groups, key = { _, group -> group.favoriteGroupKey }) { _, group ->
            var menuOpen by remember { mutableStateOf(false) }
            // The count is recomputed per row by a linear scan of every assignment. If a group has
            // no assignments, "0件" is shown.
            val boardCount = boards.count { it.favoriteGroupKey == group.favoriteGroupKey }
            // Each group is drawn as a rounded surface card with 8dp gaps between cards from the
            // column arrangement.
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.surface,
            ) {
                // Text takes the remaining width via `weight(1f)`, and the menu button sits at the
                // end.
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Three text lines per group: the name, the thread count, and the number of
                    // boards set to the group.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        // The group name is shown in bold as the card's main line.
                        Text(
                            group.name,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        // Thread count is shown against a fixed capacity of 100 in the text.
                        Text(
                            "${group.threadCount} / 100",
                            color = LocalBsSemanticColors.current.textSecondary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // Board count line, in the smallest label style.
                        Text(
                            "設定されている板 ${boardCount}件",
                            color = LocalBsSemanticColors.current.textSecondary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    // The `Box` anchors the dropdown to the menu button's position.
                    Box {
                        // Opening the menu only sets the local flag, and each menu item closes it
                        // before calling back.
                        IconButton(onClick = { menuOpen = true }) {
                            // The accessibility label includes the group name, so each row's
                            // button is distinguishable.
                            Icon(Icons.Outlined.MoreVert, contentDescription = "${group.name}の操作")
                        }
                        // Dismissing the menu by tapping outside also resets the flag.
                        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                            // Rename is always offered, even when only one group exists.
                            DropdownMenuItem(
                                text = { Text("名前を変更") },
                                leadingIcon = { Icon(Icons.Outlined.Edit, contentDescription = null) },
                                onClick = {
                                    menuOpen = false
                                    onRename(group)
                                },
                            )
                            // The delete item is hidden when only one group exists, so the last
                            // group cannot be deleted from this UI.
                            if (groups.size > 1) {
                                // Delete uses the error color to mark it as destructive.
                                DropdownMenuItem(
                                    text = { Text("グループを削除") },
                                    leadingIcon = {
                                        Icon(
                                            Icons.Outlined.Delete,
                                            contentDescription = null,
                                            tint = MaterialTheme.colorScheme.error,
                                        )
                                    },
                                    onClick = {
                                        menuOpen = false
                                        onDelete(group)
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
        // A footer note appears once the limit is reached, matching the disabled create button.
        if (groups.size >= FavoriteGroupConstraints.MAX_GROUPS) {
            // The footer is a separate list item after all group rows.
            item {
                // Secondary-colored notice text.
                Text(
                    "10件に達しました",
                    color = LocalBsSemanticColors.current.textSecondary,
                )
            }
        }
    }
}

/**
 * Stateless search field plus list of boards. Query text and assignment changes are passed up to
 * the caller.
 */
@Composable
fun BoardAssignmentList(
    groups: List<V2FavoriteGroupSummaryRow>,
    boards: List<V2FavoriteBoardAssignmentRow>,
    query: String,
    onQueryChange: (String) -> Unit,
    onAssignmentChange: (V2FavoriteBoardAssignmentRow, Long?) -> Unit,
) {
    // The field sits above the list and the list takes the remaining height.
    Column(modifier = Modifier.fillMaxSize()) {
        // Every keystroke goes straight to `onQueryChange`, which restarts the filtered flow in
        // the screen.
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            placeholder = { Text("お気に入りスレのある板を検索") },
            leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
            trailingIcon = {
                if (query.isNotEmpty()) {
                    // The clear button resets the query through the same callback and only shows
                    // while text is present.
                    IconButton(onClick = { onQueryChange("") }) {
                        // Icon label for clearing the search term.
                        Icon(Icons.Outlined.Clear, contentDescription = "検索語をクリア")
                    }
                }
            },
            singleLine = true,
        )
        // The list has no content padding, so rows run edge to edge with their own backgrounds.
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Keyed by board key, so board keys must be unique within the list.
            itemsIndexed(boards, key = { _, board -> board.boardKey }) { _, board ->
                BoardAssignmentRow(
                    row = board,
                    groups = groups,
                    onMove = { target -> onAssignmentChange(board, target) },
                    backgroundColor = MaterialTheme.colorScheme.surface,
                )
            }
            // When the list is empty, the message depends on the query: a blank query means no
            // boards have favorite threads, otherwise nothing matched.
            if (boards.isEmpty()) {
                // A single placeholder item takes the place of rows.
                item {
                    // Padded secondary text for the empty state.
                    Text(
                        if (query.isBlank()) "お気に入りスレのある板はありません" else "一致する板はありません",
                        modifier = Modifier.padding(24.dp),
                        color = LocalBsSemanticColors.current.textSecondary,
                    )
                }
            }
        }
    }
}

/**
 * One board row with its location line, favorite-thread count, and a dropdown that picks the
 * destination group.
 */
@Composable
internal fun BoardAssignmentRow(
    row: V2FavoriteBoardAssignmentRow,
    groups: List<V2FavoriteGroupSummaryRow>,
    onMove: (Long?) -> Unit,
    backgroundColor: Color,
) {
    // Each row has its own menu flag, held in the keyed list item.
    var menuOpen by remember { mutableStateOf(false) }
    // Background color is passed in by the caller and applied before the padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(backgroundColor)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The board information column takes all width not used by the group button.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The board name is the bold main line.
            Text(
                row.boardName,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyLarge,
            )
            // Joins the area with the category name, falling back to the source category id, and
            // drops nulls. Area "A" with no category name and source id "c" gives "A / c". When
            // all are null, the joined string is empty and the placeholder is shown.
            Text(
                listOfNotNull(row.areaName, row.categoryName ?: row.sourceCategoryId)
                    .joinToString(" / ")
                    .ifBlank { "経路情報なし" },
                color = LocalBsSemanticColors.current.textSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
            // The thread count line is omitted when the board has no favorite threads.
            if (row.favoriteThreadCount > 0) {
                // The count is shown as plain text.
                Text(
                    "お気に入りスレ ${row.favoriteThreadCount}件",
                    color = LocalBsSemanticColors.current.textSecondary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        // The `Box` anchors the group menu to the button.
        Box {
            // The button is disabled without a route key, which matches the early return in the
            // screen's assignment handler.
            TextButton(
                onClick = { menuOpen = true },
                enabled = row.preferredBoardRouteKey != null,
            ) {
                // Shows the current group name, or the unassigned label when the board has no
                // group.
                Text(row.groupName ?: "未設定", maxLines = 1)
                // The arrow only signals that a menu opens and has no label.
                Icon(Icons.Outlined.ArrowDropDown, contentDescription = null)
            }
            // The menu lists every group, including the current one. Picking the current group
            // still calls the repository, which reports the result as a message.
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // Each entry shows the group's name and thread count against 100.
                groups.forEach { group ->
                    DropdownMenuItem(
                        text = { Text("${group.name}  ${group.threadCount}/100") },
                        onClick = {
                            menuOpen = false
                            onMove(group.favoriteGroupKey)
                        },
                    )
                }
                // Unassign is offered only for an assigned board with no favorite threads,
                // mirroring the repository's `HasFavoriteThreads` refusal.
                if (row.favoriteThreadCount == 0 && row.favoriteGroupKey != null) {
                    // Sends null, which the screen maps to `unassignBoard`.
                    DropdownMenuItem(
                        text = { Text("未設定にする") },
                        onClick = {
                            menuOpen = false
                            onMove(null)
                        },
                    )
                }
            }
        }
    }
}

/**
 * Shared create/rename dialog. The text is held by the caller, so this composable keeps no state.
 */
@Composable
private fun GroupNameDialog(
    title: String,
    name: String,
    onNameChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Tapping outside or pressing cancel both call `onDismiss`.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm, enabled = name.isNotBlank()) { Text("保存") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("キャンセル") }
        },
        title = { Text(title) },
        text = {
            OutlinedTextField(
                value = name,
                onValueChange = onNameChange,
                label = { Text("グループ名") },
                singleLine = true,
            )
        },
    )
}

/**
 * Delete confirmation. When boards are assigned, the user must pick the destination group for the
 * deleted group's boards and threads.
 */
@Composable
private fun DeleteGroupDialog(
    group: V2FavoriteGroupSummaryRow,
    targets: List<V2FavoriteGroupSummaryRow>,
    assignedBoardCount: Int,
    targetKey: Long?,
    onTargetSelect: (Long) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // The dialog's destructive button uses the error color.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                enabled = assignedBoardCount == 0 || targetKey != null,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.colorScheme.error,
                ),
            ) {
                // Label of the destructive button.
                Text("削除")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("キャンセル") }
        },
        title = { Text("${group.name}を削除") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // With no assigned boards, only a plain confirmation is shown and the destination
                // list is skipped.
                if (assignedBoardCount == 0) {
                    Text("このグループを削除します。")
                } else {
                    // Tells the user how many boards and favorite threads will move.
                    Text("設定されている板${assignedBoardCount}件とお気に入りスレ${group.threadCount}件の移動先を選んでください。")
                    // One selectable card per remaining group, acting like radio options.
                    targets.forEach { target ->
                        val selected = targetKey == target.favoriteGroupKey
                        // Tapping a card selects it through `onTargetSelect`, and the card stays
                        // highlighted while selected.
                        Surface(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onTargetSelect(target.favoriteGroupKey) },
                            shape = RoundedCornerShape(8.dp),
                            color =
                                if (selected) {
                                    // The selected card uses the primary container color.
                                    MaterialTheme.colorScheme.primaryContainer
                                } else {
                                    // Unselected cards use the surface variant color.
                                    MaterialTheme.colorScheme.surfaceVariant
                                },
                        ) {
                            // Shows each destination's current fill against 100, so a full group
                            // is visible before confirming.
                            Text(
                                "${target.name}  ${target.threadCount}/100",
                                modifier = Modifier.padding(12.dp),
                                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                            )
                        }
                    }
                }
            }
        },
    )
}

/**
 * Converts the create result into snackbar text. Because this `when` is used as an expression with
 * no `else`, every result case needs a branch here.
 */
internal fun CreateFavoriteGroupResult.toUserMessage(): String =
    when (this) {
        is CreateFavoriteGroupResult.Created -> "作成しました: $name"
        // Result without a payload, reported as a prompt to enter a name.
        CreateFavoriteGroupResult.InvalidName -> "グループ名を入力してください"
        // The limit of 10 is written into the message text.
        CreateFavoriteGroupResult.GroupLimitReached -> "グループは最大10件です"
        is CreateFavoriteGroupResult.DuplicateName -> "同じ名前のグループがあります: $name"
    }

/**
 * Rename result messages. `NoChange` reports that the name was not changed.
 */
internal fun RenameFavoriteGroupResult.toUserMessage(): String =
    when (this) {
        is RenameFavoriteGroupResult.Renamed -> "変更しました: $name"
        // Empty-name case.
        RenameFavoriteGroupResult.InvalidName -> "グループ名を入力してください"
        // The group may have been removed after the dialog opened.
        RenameFavoriteGroupResult.GroupNotFound -> "対象のグループが見つかりません"
        // Reported when the new name equals the current one.
        RenameFavoriteGroupResult.NoChange -> "名前は変わっていません"
        is RenameFavoriteGroupResult.DuplicateName -> "同じ名前のグループがあります: $name"
    }

/**
 * Assignment messages. The moved-thread suffix is appended only when `movedFavoriteCount` is above
 * zero. With 3, for example, the message ends in "（お気に入りスレ3件を移動）".
 */
internal fun AssignBoardResult.toUserMessage(boardName: String): String =
    when (this) {
        is AssignBoardResult.Assigned -> {
            "${boardName}を設定しました" + if (movedFavoriteCount > 0) {
                "（お気に入りスレ${movedFavoriteCount}件を移動）"
            } else {
                ""
            }
        }
        is AssignBoardResult.Unchanged -> "${boardName}は既にこのグループに設定されています"
        is AssignBoardResult.TargetGroupFull ->
            "${groupName}は満杯です（${targetCount}/100、移動対象${movingCount}件）"
        // The destination group was not found.
        AssignBoardResult.GroupNotFound -> "移動先グループが見つかりません"
        // The board's route was rejected and no assignment was made.
        AssignBoardResult.InvalidBoardRoute -> "${boardName}の取得経路が無効です"
    }

/**
 * Unassignment messages, each prefixed with the board name.
 */
internal fun UnassignBoardResult.toUserMessage(boardName: String): String =
    when (this) {
        // Success case.
        UnassignBoardResult.Unassigned -> "${boardName}の設定を解除しました"
        // The board already has no group.
        UnassignBoardResult.NotAssigned -> "${boardName}は未設定です"
        is UnassignBoardResult.HasFavoriteThreads ->
            "お気に入りスレ${favoriteCount}件があるため解除できません"
    }

/**
 * Deletion messages. In the `TargetGroupFull` branch, `this.groupName` is the destination's name,
 * because the plain `groupName` refers to the parameter naming the group being deleted.
 */
internal fun DeleteFavoriteGroupResult.toUserMessage(groupName: String): String =
    when (this) {
        is DeleteFavoriteGroupResult.Deleted -> "${groupName}を削除しました"
        is DeleteFavoriteGroupResult.TargetGroupRequired ->
            "板${assignedBoardCount}件の移動先を選んでください"
        is DeleteFavoriteGroupResult.TargetGroupFull ->
            "${this.groupName}へ移動できません（${targetCount}/100、移動対象${movingCount}件）"
        // The group being deleted was not found.
        DeleteFavoriteGroupResult.GroupNotFound -> "対象のグループが見つかりません"
        // The chosen destination was not found.
        DeleteFavoriteGroupResult.TargetGroupNotFound ->
            "移動先グループが見つかりません"
        // Shown if deleting would remove the last group, a case the menu already hides.
        DeleteFavoriteGroupResult.LastGroup -> "最後のグループは削除できません"
    }
