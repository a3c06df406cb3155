/*
 * Builds the quick button bar's pointer-input block, which reports each press and release to the
 * navigation diagnostics with pointer id, position and consumed flag; with null diagnostics the
 * block returns at once.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 迅速ボタン帯の実座標・pressed遷移をPointerEventから診断ログへ伝える入力ハンドラ。
 */
internal fun readerQuickBarPointerInput(
    navigationDiagnostics: ReaderNavigationDiagnostics?
): suspend PointerInputScope.() -> Unit = {
    if (navigationDiagnostics != null) {
        // The loop runs until the input coroutine is cancelled and only reads events, never
        // consuming them.
        awaitPointerEventScope {
            while (true) {
                // The Initial pass sees events before child buttons do, so consumed shows their
                // state before the buttons handle them.
                val event = awaitPointerEvent(PointerEventPass.Initial)
                event.changes.forEach { change ->
                    if (change.pressed != change.previousPressed) {
                        navigationDiagnostics.pointer(
                            stage = if (change.pressed) "down" else "up",
                            pointerId = change.id.value,
                            x = change.position.x,
                            y = change.position.y,
                            consumed = change.isConsumed,
                        )
                    }
                }
            }
        }
    }
}
