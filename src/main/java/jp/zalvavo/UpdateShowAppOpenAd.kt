/*
 * Sets whether the app-open ad shows, ruling it out whenever the evaluation build, cleanup or any
 * guide could take the screen.
 */
package jp.zalvavo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import jp.zalvavo.core.database.v2.cleanup.LegacyCleanupUiState

internal suspend fun updateShowAppOpenAd(
    evaluationBuild: Boolean,
    cleanupVisible: Boolean,
    appContainer: BsAppContainer,
    cleanupState: State<LegacyCleanupUiState>,
    selectedIndex: MutableState<Int>,
    showAppOpenAd: MutableState<Boolean>,
) {
    // Until the cleanup check completes, showAppOpenAd keeps its previous value.
    if (!cleanupState.value.checked) return
    val settings = appContainer.settingsRepository
    val blocksAd = evaluationBuild || cleanupState.value.shouldOffer || cleanupVisible || (
        selectedIndex.value == 3 && settings.pendingReaderResumeGuideStep() != null
        ) || settings.shouldShowFavoriteGroupReleaseGuide() || settings.shouldShowOverseasReleaseGuide(
        ) || settings.pendingResponseSearchGuideStep() != null
    // Even with nothing blocking it, the ad shows only if the settings repository also says it is
    // due.
    showAppOpenAd.value = !blocksAd && settings.shouldShowAppOpenAd()
}
