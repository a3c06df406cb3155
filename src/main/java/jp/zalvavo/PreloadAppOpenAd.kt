/*
 * Asks the app-open ad manager to preload an ad for the current activity, except in evaluation
 * builds.
 */
package jp.zalvavo

import android.app.Activity

/**
 * Preloads the app-open ad for the current activity.
 */
internal suspend fun preloadAppOpenAd(
    isEvaluationBuild: Boolean,
    currentActivity: Activity?,
    appContainer: BsAppContainer,
) {
    if (!isEvaluationBuild) {
        // A null activity means nothing is preloaded.
        currentActivity?.let { appContainer.appOpenAdManager.preload(it) }
    }
}
