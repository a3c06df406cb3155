/*
 * Recomputes the app-open ad flag once the cleanup state has been checked, allowing the ad only
 * when no cleanup offer or guide competes for the screen and settings permit it.
 */
package jp.zalvavo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import jp.zalvavo.core.database.v2.cleanup.LegacyCleanupUiState

/** Recomputes whether the app-open fullscreen ad should be allowed. */
internal fun bsAppAppOpenAdUpdater(
    evaluationBuild: Boolean,
    cleanupOfferVisible: Boolean,
    appContainer: BsAppContainer,
    cleanupOfferState: State<LegacyCleanupUiState>,
    selectedIndex: MutableState<Int>,
    showAppOpenAd: MutableState<Boolean>,
) {
    // Until the check finishes, the flag keeps its previous value.
    if (!cleanupOfferState.value.checked) return
    // The reader resume guide blocks the ad only on tab index 3, so index 0 with a pending step
    // still allows it, and evaluation builds never show it.
    showAppOpenAd.value =
        !evaluationBuild &&
            !cleanupOfferState.value.shouldOffer &&
            !cleanupOfferVisible &&
            (
                selectedIndex.value != 3 ||
                    appContainer.settingsRepository.pendingReaderResumeGuideStep() == null
                ) &&
            !appContainer.settingsRepository.shouldShowFavoriteGroupReleaseGuide() &&
            !appContainer.settingsRepository.shouldShowOverseasReleaseGuide() &&
            appContainer.settingsRepository.pendingResponseSearchGuideStep() == null &&
            appContainer.settingsRepository.shouldShowAppOpenAd()
}
