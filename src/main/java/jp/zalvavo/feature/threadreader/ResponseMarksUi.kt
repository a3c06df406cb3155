/*
 * Shares resolved response color marks through a composition local and turns them into a
 * background color, an accessibility state description and a mark-picking menu. The resolved map
 * goes from a response number to a mark whose own responseNo can differ, which means the mark is
 * inherited from another response. responseMarkBackground and responseMarkSemantics only read that
 * map. ResponseMarkMenuItems also writes back through the optional onChange callback, passing a
 * color to set a mark or null to clear it. Without a provider above these composables, the default
 * ResponseMarksUiState() value is read.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import jp.zalvavo.core.designsystem.BsShapes
import jp.zalvavo.core.designsystem.LocalBsSemanticColors
import jp.zalvavo.core.designsystem.responseMark
import jp.zalvavo.core.model.ResponseMarkColor

/** 解決済みの色マークと変更コールバックを子孫へ共有する。 */
val LocalResponseMarks = compositionLocalOf { ResponseMarksUiState() }

/**
 * Yields null for a response with no resolved mark, so callers can skip drawing a background. An
 * inherited mark is colored the same as an own mark.
 */
@Composable
fun responseMarkBackground(responseNo: Int): Color? =
    LocalResponseMarks.current.resolved[responseNo]?.let { m ->
        LocalBsSemanticColors.current.responseMark(m.color)
    }

/** マーク済みレスに文言による状態説明を付与する。 */
@Composable
fun Modifier.responseMarkSemantics(responseNo: Int): Modifier {
    // Unmarked responses get the modifier back unchanged, with no state description added.
    val mark = LocalResponseMarks.current.resolved[responseNo] ?: return this
    // Keyed on mark and responseNo, so the same lambda instance is reused across recompositions
    // until either one changes.
    val properties: SemanticsPropertyReceiver.() -> Unit = remember(mark, responseNo) {
        {
            // An own mark is described by its color alone. If resolved[12] holds a mark with
            // responseNo 5, the text names #5 as the source it inherits from.
            stateDescription = if (mark.responseNo == responseNo) {
                "${mark.color.label}のマーク"
            } else {
                "#${mark.responseNo}から${mark.color.label}を継承"
            }
        }
    }
    return semantics(properties = properties)
}

/**
 * 色マークの選択 UI。色ごとのボタンとマーク解除項目を表示し、選択結果を `onChange(no, color)` に渡す。
 * 各ボタンは色名テキストと contentDescription を持ち、選択中は ✓ を付ける。
 */
@Composable
fun ResponseMarkMenuItems(responseNo: Int, onDismiss: () -> Unit) {
    val ui = LocalResponseMarks.current
    // With no onChange callback the menu renders nothing at all, not even the clear item.
    val onChange = ui.onChange ?: return
    val resolved = ui.resolved[responseNo]
    // Only a mark that starts at this response counts as its own, so an inherited color never
    // shows as selected here.
    val own = resolved?.takeIf { it.responseNo == responseNo }
    val colors = LocalBsSemanticColors.current

    Column(
        modifier = Modifier.width(264.dp).padding(horizontal = 12.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        androidx.compose.material3.Text(
            "色マーク（直接返信にも適用）",
            color = colors.textSecondary,
            style = androidx.compose.material3.MaterialTheme.typography.labelMedium,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // One equal-width control per ResponseMarkColor entry. Tapping the already selected
            // color still calls onChange with that same color.
            ResponseMarkColor.entries.forEach { color ->
                val selected = own?.color == color
                Surface(
                    modifier = Modifier
                        .weight(1f)
                        .testTag("response-mark-${color.token}")
                        .selectable(
                            selected = selected,
                            role = Role.RadioButton,
                            onClick = {
                                onDismiss()
                                onChange(responseNo, color)
                            },
                        )
                        .semantics {
                            contentDescription = "${color.label}でマーク"
                        },
                    shape = BsShapes.Control,
                    color = colors.responseMark(color),
                    contentColor = androidx.compose.material3.MaterialTheme.colorScheme.onSurface,
                    border = BorderStroke(
                        width = if (selected) 2.dp else 1.dp,
                        color = if (selected) {
                            androidx.compose.material3.MaterialTheme.colorScheme.primary
                        } else {
                            androidx.compose.material3.MaterialTheme.colorScheme.outline
                        },
                    ),
                ) {
                    androidx.compose.material3.Text(
                        text = color.label + if (selected) "✓" else "",
                        modifier = Modifier.padding(vertical = 4.dp),
                        style = androidx.compose.material3.MaterialTheme.typography.labelLarge,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
        // Shown only when the mark comes from another response. This is the case where the clear
        // item below stays disabled.
        if (resolved != null && own == null) {
            androidx.compose.material3.Text(
                "#${resolved.responseNo}から${resolved.color.label}を継承中。解除は元レスで行えます。",
                color = colors.textSecondary,
                style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
            )
        }
    }
    // Enabled only for an own mark and sends null as the color. An inherited mark therefore cannot
    // be cleared from this response's menu.
    DropdownMenuItem(
        text = { androidx.compose.material3.Text("マーク解除") },
        onClick = {
            onDismiss()
            onChange(responseNo, null)
        },
        modifier = Modifier.testTag("response-mark-clear"),
        enabled = own != null,
    )
}
