/*
 * Preloads an app-open ad for the current activity, except in an evaluation build or when there is
 * no activity.
 */
package jp.zalvavo

import android.app.Activity

internal suspend fun BsAppPreloadAdEffectImpl(
    evaluationBuild: Boolean,
    currentActivity: Activity?,
    appContainer: BsAppContainer,
) {
    if (evaluationBuild) return
    currentActivity?.let { appContainer.appOpenAdManager.preload(it) }
}
