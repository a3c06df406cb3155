/*
 * Consumes the one-shot request to show an app-open ad and, when the ad manager reports the ad was
 * shown, records that in settings.
 */
package jp.zalvavo

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope

internal fun showAppOpenAdIfNeeded(
    activity: Activity?,
    appContainer: BsAppContainer,
    showAppOpenAd: MutableState<Boolean>,
) {
    if (!showAppOpenAd.value || activity == null) return
    // Cleared before the cast, so a non-ComponentActivity still consumes the request.
    showAppOpenAd.value = false
    val componentActivity = activity as? ComponentActivity ?: return
    appContainer.appOpenAdManager.showIfAvailable(componentActivity, componentActivity.lifecycleScope) { shown ->
        if (shown) {
            appContainer.settingsRepository.markAppOpenAdShown()
        }
    }
}
