package jp.zalvavo.core.ads

import android.app.Activity
import android.content.Context

/**
 * Asks for the user's ad consent before ads are requested. No consent form is shown in this
 * build, so ads may always be requested.
 */
class AdConsentManager(context: Context) {
    suspend fun gatherConsent(activity: Activity): Boolean = true
}
