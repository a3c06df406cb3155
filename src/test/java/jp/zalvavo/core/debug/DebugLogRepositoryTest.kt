/*
 * Checks that DebugLogRepository writes events only while enabled, reads them back as text in
 * which each event appears as a JSON "event" field, and clears them. It covers both record and
 * enqueueDebugEvent, and that disabling stops further writes.
 */
package jp.zalvavo.core.debug

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DebugLogRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun recordsReadsBackAndClearsOnlyWhileEnabled() = runBlocking {
        val log = DebugLogRepository(context)
        log.record("before_enabled", mapOf("n" to 1))
        // Recording while disabled writes nothing, so the log reads back as an empty string.
        assertEquals("", log.readText())

        // toggleEnabled returns the new state, true here since logging was off.
        assertTrue(log.toggleEnabled())
        log.record("fetch_done", mapOf("threadId" to "1001"))
        log.enqueueDebugEvent("queued_event", mapOf("page" to 2))
        val text = log.readText()
        // Enabling adds a debug_session entry before any recorded event.
        assertTrue(text.contains("\"event\":\"debug_session\""))
        assertTrue(text.contains("\"event\":\"fetch_done\""))
        assertTrue(text.contains("\"event\":\"queued_event\""))
        // The event recorded while disabled was dropped and was not buffered until enabling.
        assertFalse(text.contains("before_enabled"))

        // Clears the log first and then disables it, so the final empty read shows that a disabled
        // record writes nothing.
        log.clear()
        log.setEnabled(false)
        log.record("after_disabled")
        assertEquals("", log.readText())
    }
}
