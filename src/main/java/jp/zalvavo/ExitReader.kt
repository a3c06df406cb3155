/*
 * While a return to favorites is pending, waits for the exit animation, pops the overlay, then
 * clears the slide direction and the pending flag.
 */
package jp.zalvavo

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Completes the reader exit animation by returning to favorites.
 */
internal suspend fun exitReader(popOverlay: () -> Unit, exitToFavorites: MutableState<Boolean>, slideDirection: MutableState<ReaderSlideDirection>) {
    if (exitToFavorites.value) {
        // Waits 240 ms so the overlay is popped only after the exit animation has had time to
        // play.
        delay(240)
        popOverlay()
        slideDirection.value = ReaderSlideDirection.None
        exitToFavorites.value = false
    }
}
