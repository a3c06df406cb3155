/*
 * Starts at most one page fetch per call, in this order of priority: the next head page, then an
 * older latest page, then a probe for a missing response. Before each suspend call it marks the
 * request in shared Compose state so the request counts as taken while it is pending. On
 * cancellation it removes those marks and rethrows, and head and latest fetches also hold a
 * request lock for their duration.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException

private suspend fun fetchPagesIfNeeded(
    shouldLoadHead: Boolean,
    onFetchNextHeadPage: (suspend (Int) -> Unit)?,
    requestHeadPage: Int,
    headRequestKey: String,
    shouldLoadLatest: Boolean,
    onFetchOlderLatestPage: (suspend (Int) -> Unit)?,
    requestLatestPage: Int,
    latestRequestKey: String,
    shouldProbeMissingResponse: Boolean,
    responseNo: Int,
    missingPageKey: String,
    onFetchMissingResponse: (suspend (Int) -> Unit)?,
    requestLock: MutableState<Boolean>,
    lastRequestedHeadPage: MutableIntState,
    requestedPageKeys: MutableState<Set<String>>,
    lastRequestedLatestPage: MutableIntState,
    requestedMissingResponseNos: MutableState<Set<Int>>,
    requestedMissingPageKeys: MutableState<Set<String>>,
) {
    if (shouldLoadHead && onFetchNextHeadPage != null) {
        // The lock covers only head and latest fetches, and the finally block releases it on
        // success, failure or cancellation.
        requestLock.value = true
        lastRequestedHeadPage.intValue = requestHeadPage
        // The key is added before suspending, so it is already recorded while the fetch runs.
        requestedPageKeys.value = requestedPageKeys.value + headRequestKey
        try {
            onFetchNextHeadPage(requestHeadPage)
        } catch (cause: CancellationException) {
            // Cancelled requests are forgotten so they can be retried
            requestedPageKeys.value = requestedPageKeys.value - headRequestKey
            // Resets only if no later request replaced the page number meanwhile; for example, if
            // it now holds 4 after requesting 3, it stays 4.
            if (lastRequestedHeadPage.intValue == requestHeadPage) {
                lastRequestedHeadPage.intValue = 0
            }
            throw cause
        } finally {
            requestLock.value = false
        }
        // Returning here means a head fetch skips the latest and missing-response branches for
        // this call.
        return
    }

    if (shouldLoadLatest && onFetchOlderLatestPage != null) {
        requestLock.value = true
        lastRequestedLatestPage.intValue = requestLatestPage
        requestedPageKeys.value = requestedPageKeys.value + latestRequestKey
        try {
            onFetchOlderLatestPage(requestLatestPage)
        } catch (cause: CancellationException) {
            requestedPageKeys.value = requestedPageKeys.value - latestRequestKey
            if (lastRequestedLatestPage.intValue == requestLatestPage) {
                lastRequestedLatestPage.intValue = 0
            }
            throw cause
        } finally {
            requestLock.value = false
        }
        return
    }

    if (!shouldProbeMissingResponse) {
        return
    }

    // Missing-response probes take no lock. The number and key are recorded even when the callback
    // is null, and they stay recorded after a failure that is not a cancellation.
    requestedMissingResponseNos.value = requestedMissingResponseNos.value + responseNo
    requestedMissingPageKeys.value = requestedMissingPageKeys.value + missingPageKey
    try {
        onFetchMissingResponse?.invoke(responseNo)
    } catch (cause: CancellationException) {
        requestedMissingResponseNos.value = requestedMissingResponseNos.value - responseNo
        requestedMissingPageKeys.value = requestedMissingPageKeys.value - missingPageKey
        throw cause
    }
}
