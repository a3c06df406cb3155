package jp.zalvavo.feature.favorites

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shows message in a snackbar from its own coroutine, so the caller does not wait until the
 * snackbar is dismissed.
 */
internal fun showMessage(scope: CoroutineScope, snackbarHostState: SnackbarHostState, message: String) {
    scope.launch { snackbarHostState.showSnackbar(message) }
}
