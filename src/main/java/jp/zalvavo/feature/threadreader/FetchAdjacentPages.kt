/*
 * Issues at most one request per call, picking head, then latest, then a missing-response probe,
 * and records it in shared state before awaiting the callback so others can see it is in flight.
 * Head and latest fetches hold requestLock for their whole duration, but probes never touch the
 * lock.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException

/**
 * Requests the next head page, else an older latest page, else probes a missing response.
 * On cancellation the request bookkeeping is rolled back so the request can be retried.
 */
internal suspend fun fetchAdjacentPages(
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
    requestedMissingPageKeys: MutableState<Set<String>>
) {
    // Head wins even when shouldLoadLatest is also true, and a null head callback falls through to
    // the latest branch.
    if (shouldLoadHead && onFetchNextHeadPage != null) {
        requestLock.value = true
        lastRequestedHeadPage.intValue = requestHeadPage
        // Each set is replaced rather than mutated, so observers see a new value, and adding a key
        // already present leaves the set unchanged.
        requestedPageKeys.value = requestedPageKeys.value + headRequestKey
        try {
            onFetchNextHeadPage(requestHeadPage)
        } catch (error: CancellationException) {
            requestedPageKeys.value = requestedPageKeys.value - headRequestKey
            // Resets only if no later request has overwritten the page meanwhile. For example, if
            // it now holds 4 while this call asked for 3, the 4 is kept.
            if (lastRequestedHeadPage.intValue == requestHeadPage) {
                lastRequestedHeadPage.intValue = 0
            }
            // Rethrown so cancellation still propagates, and other exceptions skip this rollback,
            // leaving the key recorded.
            throw error
        } finally {
            // Releases the lock on success, failure or cancellation alike.
            requestLock.value = false
        }
    } else if (shouldLoadLatest && onFetchOlderLatestPage != null) {
        requestLock.value = true
        lastRequestedLatestPage.intValue = requestLatestPage
        requestedPageKeys.value = requestedPageKeys.value + latestRequestKey
        try {
            onFetchOlderLatestPage(requestLatestPage)
        } catch (error: CancellationException) {
            requestedPageKeys.value = requestedPageKeys.value - latestRequestKey
            if (lastRequestedLatestPage.intValue == requestLatestPage) {
                lastRequestedLatestPage.intValue = 0
            }
            throw error
        } finally {
            requestLock.value = false
        }
    } else if (shouldProbeMissingResponse) {
        requestedMissingResponseNos.value = requestedMissingResponseNos.value + responseNo
        requestedMissingPageKeys.value = requestedMissingPageKeys.value + missingPageKey
        try {
            // A null callback still leaves the number and key recorded as requested.
            onFetchMissingResponse?.invoke(responseNo)
        } catch (error: CancellationException) {
            requestedMissingResponseNos.value = requestedMissingResponseNos.value - responseNo
            requestedMissingPageKeys.value =
                requestedMissingPageKeys.value - missingPageKey
            throw error
        }
    }
}
