/*
 * When the reader is exiting to favorites, waits 240 ms, pops the overlay, then resets the slide
 * direction and clears the exit flag.
 */
package jp.zalvavo

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun finishReaderExit(
    popOverlay: () -> Unit,
    readerExitToFavorites: MutableState<Boolean>,
    readerSlideDirection: MutableState<ReaderSlideDirection>,
) {
    if (!readerExitToFavorites.value) return
    delay(240L)
    popOverlay()
    readerSlideDirection.value = ReaderSlideDirection.None
    readerExitToFavorites.value = false
}
