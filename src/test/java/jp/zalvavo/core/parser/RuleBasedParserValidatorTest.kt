/*
 * Checks which extracted response lists RuleBasedParserValidator accepts. Numbers must rise, an
 * empty list is refused, and a list with too many empty bodies is flagged.
 */
package jp.zalvavo.core.parser

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RuleBasedParserValidatorTest {
    /**
     * A response of thread 1001 with the given number and body, and with a null name and time.
     */
    private fun response(no: Int, body: String) = ExtractedResponse("1001", no, null, null, body, false, 1)

    @Test
    fun acceptsOnlyIncreasingNumbersWithEnoughBodies() {
        val validator = RuleBasedParserValidator()

        assertTrue(validator.validateResponses(listOf(response(1, "a"), response(2, ""), response(3, "c"))).isAccepted)
        assertFalse(validator.validateResponses(emptyList()).isAccepted)
        assertEquals(1, validator.validateResponses(listOf(response(2, "a"), response(2, "b"))).issues.size)
        // One empty body out of three passes, while three out of four give an issue, so the limit
        // lies between those shares.
        assertEquals(1, validator.validateResponses(listOf(response(1, "a"), response(2, ""), response(3, ""), response(4, ""))).issues.size)
    }
}
