/*
 * Ends a disposable effect by logging "close" to the marker diagnostics, then detaching the
 * observer from its lifecycle.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/** 診断に close を記録し、ライフサイクルオブザーバーを解除する。 */
internal class ReaderMarkerObserverDisposable(private val diagnostics: ReaderMarkerDiagnostics, private val diagnosticLifecycle: Lifecycle, private val observer: LifecycleEventObserver) : DisposableEffectResult {
    /**
     * The record runs before removal, so it is logged even if removeObserver throws.
     */
    override fun dispose() { this.diagnostics.record("close"); this.diagnosticLifecycle.removeObserver(this.observer) }
}
