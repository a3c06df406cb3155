/*
 * Logs a reader_nav_close diagnostics event when the Compose effect returning this result is
 * disposed.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.DisposableEffectResult

internal class ReaderNavCloseEffect(
    private val navigationDiagnostics: ReaderNavigationDiagnostics,
) : DisposableEffectResult {
    override fun dispose() {
        navigationDiagnostics.event("reader_nav_close")
    }
}
