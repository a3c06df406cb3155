/*
 * Cancels the Job held in a shared state holder when the DisposableEffect that returns this object
 * is disposed.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Job

class RefreshOwnerDisposable(
    private val refreshOwnerDelegate: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        // The holder is read at dispose time, so a Job stored after creation is still cancelled. A
        // null value is skipped.
        refreshOwnerDelegate.value?.cancel()
    }
}
