/*
 * Fetches the latest published version into shared Compose state and raises the new-version dialog
 * at most once per version name.
 */
package jp.zalvavo

import androidx.compose.runtime.MutableState
import jp.zalvavo.core.version.LatestVersionInfo
import jp.zalvavo.core.version.isNewerVersion

internal suspend fun checkNewVersion(
    isEvaluationBuild: Boolean,
    appContainer: BsAppContainer,
    versionForUpdateCheck: String,
    showNewVersionDialog: MutableState<Boolean>,
    latestVersionInfo: MutableState<LatestVersionInfo?>,
) {
    // Skips the fetch while the dialog is already up with info loaded.
    if (isEvaluationBuild || (showNewVersionDialog.value && latestVersionInfo.value != null)) {
        return
    }
    val latest = appContainer.versionCheckRepository.fetchLatestVersion()
    // Stored even when null or not newer than the installed version.
    latestVersionInfo.value = latest
    if (latest != null && isNewerVersion(versionForUpdateCheck, latest.versionName)) {
        // Marking before raising the dialog keeps the same version from being announced again.
        if (appContainer.settingsRepository.shouldNotifyNewVersion(latest.versionName)) {
            appContainer.settingsRepository.markNewVersionNotified(latest.versionName)
            showNewVersionDialog.value = true
        }
    }
}
