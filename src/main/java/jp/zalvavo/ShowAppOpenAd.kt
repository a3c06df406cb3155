/*
 * Consumes a one-shot request flag to show the app-open ad on the current activity, and records in
 * settings when an ad was actually shown.
 */
package jp.zalvavo

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope

/**
 * Shows the app-open ad when it has been requested.
 */
internal suspend fun showAppOpenAd(
    currentActivity: Activity?,
    appContainer: BsAppContainer,
    showAppOpenAd: MutableState<Boolean>,
) {
    if (!showAppOpenAd.value || currentActivity == null) {
        return
    }
    // Cleared before showing, so a rerun cannot show the ad twice.
    showAppOpenAd.value = false
    (currentActivity as? ComponentActivity)?.let { activity ->
        appContainer.appOpenAdManager.showIfAvailable(activity, activity.lifecycleScope) { shown ->
            if (shown) {
                // Runs from the manager's callback, and only when it reports the ad was displayed.
                appContainer.settingsRepository.markAppOpenAdShown()
            }
        }
    }
}
