/*
 * Runs the reset callback, records a failure message in resetError, and always clears resetBusy
 * once the call finishes.
 */
package jp.zalvavo.feature.settings

import androidx.compose.runtime.MutableState

import java.util.concurrent.CancellationException

internal suspend fun resetMigrationEvaluation(
    onMigrationEvaluationReset: suspend () -> Unit,
    resetError: MutableState<String?>,
    resetBusy: MutableState<Boolean>,
) {
    try {
        onMigrationEvaluationReset()
    } catch (cause: CancellationException) {
        // Rethrown so coroutine cancellation is not shown as a reset error.
        throw cause
    } catch (cause: Exception) {
        resetError.value = cause.message ?: "再移行を予約できませんでした"
    } finally {
        resetBusy.value = false
    }
}
