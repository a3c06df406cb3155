/*
 * Exposes the pending reader resume guide step only while selectedIndex is 3; any other index
 * clears it to null.
 */
package jp.zalvavo

import androidx.compose.runtime.MutableState

internal suspend fun updateReaderResumeGuideStep(
    appContainer: BsAppContainer,
    selectedIndex: MutableState<Int>,
    readerResumeGuideStep: MutableState<Int?>,
) {
    readerResumeGuideStep.value =
        if (selectedIndex.value == 3) appContainer.settingsRepository.pendingReaderResumeGuideStep() else null
}
