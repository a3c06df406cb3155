/*
 * Renders the remote search switches for target and scope, plus the spotlight guide that points at
 * them. RemoteSearchControls picks one of two layouts: a wide one with target chips and a scope
 * dropdown button, or a compact one with a single dropdown button that holds both. It records each
 * control's bounds in root coordinates and reports them upward through onGuideTargetsChanged. The
 * caller can pass one of those rects to RemoteSearchGuideOverlay together with a step index, and
 * the overlay reports back through onAdvance. Target and scope are never held here; they come from
 * the caller, and changes go out through callbacks.
 */
package jp.zalvavo.feature.threadlist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import jp.zalvavo.core.designsystem.BsActionButton
import jp.zalvavo.core.designsystem.BsChoiceChip
import jp.zalvavo.core.designsystem.SpotlightGuideOverlay
import jp.zalvavo.core.model.SearchScope
import jp.zalvavo.core.model.SearchTarget

/**
 * Chooses the guide texts for the current step. Compact mode ignores step and shows one combined
 * page, because there both settings sit behind a single button. A step of 1 is the second page,
 * and any other step value shows the first page.
 */
@Composable
fun RemoteSearchGuideOverlay(
    rect: Rect?,
    step: Int,
    compact: Boolean,
    onAdvance: (Boolean) -> Unit,
) {
    val secondStep = step == 1
    val title = when {
        compact -> "検索の切り替え"
        secondStep -> "検索範囲（2/2）"
        else -> "検索対象（1/2）"
    }
    val description = when {
        compact -> "ここからスレ / レスと、今の板内 / エリア内を選べます。検索語を入力して検索してください。"
        secondStep -> "今開いている板だけを探すか、その板が属するエリア全体を探すか選べます。海外では現在の国が対象です。"
        else -> "スレ検索に加えて、本家のレス本文も検索できます。切り替えただけでは通信せず、検索ボタンで開始します。"
    }
    val highlight = when {
        compact -> "検索対象と検索範囲"
        secondStep -> "板内 / エリア内"
        else -> "スレ / レス"
    }
    // The last page (compact mode, or step 1) shows a finishing label, while the first page shows
    // a next label. onAdvance gets true on continue and false on dismiss, so the caller decides
    // whether to move on to step 1 or close.
    val buttonLabel = if (compact || secondStep) "完了" else "次へ"
    SpotlightGuideOverlay(
        targetRect = rect,
        title = title,
        description = description,
        highlightLabel = highlight,
        actionLabel = buttonLabel,
        onDismiss = { onAdvance(false) },
        onContinue = { onAdvance(true) },
    )
}

/**
 * Stateless for target and scope: clicks only call the change callbacks, so the shown selection
 * updates once the caller passes in new values.
 */
@Composable
fun RemoteSearchControls(
    target: SearchTarget,
    scope: SearchScope,
    onTargetChange: (SearchTarget) -> Unit,
    onScopeChange: (SearchScope) -> Unit,
    modifier: Modifier = Modifier,
    onGuideTargetsChanged: (RemoteSearchGuideTargets) -> Unit = {},
) {
    // Both bounds start as null until the first layout pass, so the guide receives null rects
    // until then.
    var menuExpanded by remember { mutableStateOf(false) }
    var targetBounds by remember { mutableStateOf<Rect?>(null) }
    var scopeBounds by remember { mutableStateOf<Rect?>(null) }
    val density = LocalDensity.current
    // The width threshold scales with font size but never drops below 280dp. At fontScale 1.3 it
    // is 364dp, so a 320dp width goes compact; at 0.85 the threshold stays 280dp.
    BoxWithConstraints(modifier) {
        // Too narrow for the chips at the current font scale: target moves into the dropdown.
        val compact = maxWidth < 280.dp * density.fontScale.coerceAtLeast(1f)
        // Reruns whenever the layout mode, either rect or the callback instance changes. In
        // compact mode the scope rect reuses the single button's bounds, because scopeBounds may
        // still hold a stale value from an earlier wide layout.
        LaunchedEffect(compact, targetBounds, scopeBounds, onGuideTargetsChanged) {
            onGuideTargetsChanged(
                RemoteSearchGuideTargets(
                    target = targetBounds,
                    scope = if (compact) targetBounds else scopeBounds,
                    compact = compact,
                ),
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Target chips appear only in wide mode; in compact mode the target choices move into
            // the dropdown below.
            if (!compact) {
                Row(
                    modifier = Modifier
                        .testTag("search-target-controls")
                        .onGloballyPositioned { targetBounds = it.boundsInRoot() },
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    SearchTarget.entries.forEach { value ->
                        BsChoiceChip(
                            label = value.label,
                            selected = target == value,
                            onClick = { onTargetChange(value) },
                        )
                    }
                }
            }
            Box(contentAlignment = Alignment.TopStart) {
                BsActionButton(
                    text = "${if (compact) "${target.label}・${scope.label}" else scope.label} ▼",
                    onClick = { menuExpanded = true },
                    modifier = Modifier
                        .testTag(if (compact) "search-compact-control" else "search-scope-control")
                        .onGloballyPositioned {
                            // The same button stands for the combined control in compact mode but
                            // only for scope in wide mode, so its bounds are written to different
                            // state in each case.
                            if (compact) targetBounds = it.boundsInRoot() else scopeBounds = it.boundsInRoot()
                        },
                )
                DropdownMenu(
                    expanded = menuExpanded,
                    onDismissRequest = { menuExpanded = false },
                ) {
                    if (compact) {
                        Text(
                            "検索対象",
                            style = MaterialTheme.typography.labelMedium,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                        )
                        // Choosing a target leaves the menu open, unlike the scope items below,
                        // which also close it.
                        SearchTarget.entries.forEach { value ->
                            DropdownMenuItem(
                                text = { Text(value.label + if (value == target) " ✓" else "") },
                                onClick = { onTargetChange(value) },
                            )
                        }
                    }
                    Text(
                        "検索範囲",
                        style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                    )
                    SearchScope.entries.forEach { value ->
                        DropdownMenuItem(
                            text = { Text(value.label + if (value == scope) " ✓" else "") },
                            onClick = {
                                onScopeChange(value)
                                menuExpanded = false
                            },
                        )
                    }
                }
            }
        }
    }
}
