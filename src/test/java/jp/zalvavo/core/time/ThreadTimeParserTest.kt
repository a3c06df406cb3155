/*
 * Checks that parseThreadUpdatedAtMillis reads a month/day time label with a doubled space the
 * same as with a single space, given a fixed now because the label has no year.
 */
package jp.zalvavo.core.time

import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

class ThreadTimeParserTest {
    @Test
    fun aMonthDayTimeWithTwoSpacesIsReadAsWithOne() {
        val now = LocalDateTime.of(2026, 12, 24, 12, 0)
        val oneSpace = parseThreadUpdatedAtMillis("12/24 10:30", now)
        assertNotNull(oneSpace)
        assertEquals(oneSpace, parseThreadUpdatedAtMillis("12/24  10:30", now))
    }
}
