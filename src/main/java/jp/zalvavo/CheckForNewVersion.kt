/*
 * Fetches the latest version info and raises the new-version dialog only when that version is
 * newer and settings still allow notifying it, marking it notified first so it is announced once.
 */
package jp.zalvavo

import androidx.compose.runtime.MutableState
import jp.zalvavo.core.version.LatestVersionInfo
import jp.zalvavo.core.version.isNewerVersion

internal suspend fun checkForNewVersion(
    evaluationBuild: Boolean,
    appContainer: BsAppContainer,
    currentVersionName: String,
    showNewVersionDialog: MutableState<Boolean>,
    latestVersionInfo: MutableState<LatestVersionInfo?>,
) {
    if (evaluationBuild) return
    // Skips the fetch while the dialog is already showing with info loaded.
    if (showNewVersionDialog.value && latestVersionInfo.value != null) return
    val versionInfo = appContainer.versionCheckRepository.fetchLatestVersion()
    // Stored even when null or not newer than the current version.
    latestVersionInfo.value = versionInfo
    if (
        versionInfo != null &&
        isNewerVersion(currentVersionName, versionInfo.versionName) &&
        appContainer.settingsRepository.shouldNotifyNewVersion(versionInfo.versionName)
    ) {
        appContainer.settingsRepository.markNewVersionNotified(versionInfo.versionName)
        showNewVersionDialog.value = true
    }
}
