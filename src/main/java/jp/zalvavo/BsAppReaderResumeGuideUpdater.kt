/*
 * Publishes the pending reader resume guide step only while tab index 3 is selected, and any other
 * tab clears it to null.
 */
package jp.zalvavo

import androidx.compose.runtime.MutableState

/** Updates pending reader resume guide state. */
internal fun bsAppReaderResumeGuideUpdater(
    appContainer: BsAppContainer,
    selectedIndex: MutableState<Int>,
    readerResumeGuideStep: MutableState<Int?>,
) {
    readerResumeGuideStep.value =
        if (selectedIndex.value == 3) {
            appContainer.settingsRepository.pendingReaderResumeGuideStep()
        } else {
            null
        }
}
