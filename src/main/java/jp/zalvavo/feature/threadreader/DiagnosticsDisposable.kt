/*
 * Reports a "close" diagnostic when the Compose effect is disposed, then detaches the lifecycle
 * observer it was given, so events stop arriving after disposal.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

private class DiagnosticsDisposable(
    private val diagnostics: ReaderMarkerDiagnostics,
    private val diagnosticLifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        diagnostics.record("close")
        diagnosticLifecycle.removeObserver(observer)
    }
}
