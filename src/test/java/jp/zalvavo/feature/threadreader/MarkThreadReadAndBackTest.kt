/*
 * Checks that markThreadReadAndBack still runs its back callback when there is no repository, no
 * thread id and no response yet, as when the reader is left before its first page loads.
 */
package jp.zalvavo.feature.threadreader

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test

class MarkThreadReadAndBackTest {
    @Test
    fun leavingAThreadBeforeItsFirstPageLoadsStillGoesBack() = runBlocking {
        var wentBack = false
        markThreadReadAndBack(repository = null, threadId = null, responses = emptyList()) { wentBack = true }
        assertTrue(wentBack)
    }
}
