/*
 * Cancels whatever Job the shared MutableState holds when Compose disposes the effect that
 * returned this result.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/**
 * 画面離脱時に manual refresh Job をキャンセルするための DisposableEffectResult。
 */
public class RefreshJobDisposable(
    private val refreshOwnerDelegate: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        // A null value means no refresh is running, so nothing happens.
        refreshOwnerDelegate.value?.cancel()
    }
}
