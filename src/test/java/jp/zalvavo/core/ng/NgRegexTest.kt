/*
 * Checks NgRegex for NG rules: error gives a message for a bad rule and null for a good one, and
 * firstMatch gives the inclusive index range of the first hit, or null. A list compiled by
 * NgRegexRules that holds only an invalid rule matches nothing.
 */
package jp.zalvavo.core.ng

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class NgRegexTest {
    @Test
    fun invalidOrUnsupportedRegexIsReportedAndNeverMatches() {
        assertNotNull(NgRegex.error("(abc", NgMatchType.Regex))
        // A pattern that java.util.regex compiles can still be refused: this lookahead is expected
        // to be reported.
        assertNotNull(NgRegex.error("a(?=b)", NgMatchType.Regex))
        assertNull(NgRegex.firstMatch("(abc", NgMatchType.Regex, "(abc"))
        assertEquals(false, NgRegexRules.compile(listOf("(abc")).matches("(abc"))
    }

    @Test
    fun validRulesMatchTheirFirstRange() {
        assertNull(NgRegex.error("a+b", NgMatchType.Regex))
        // a+b first matches "aab" in "xxaab", at indices 2 to 4 inclusive.
        assertEquals(2..4, NgRegex.firstMatch("a+b", NgMatchType.Regex, "xxaab"))
        // The literal's outer spaces are not matched: "ab" sits at 3..4 in "xx ab".
        assertEquals(3..4, NgRegex.firstMatch(" ab ", NgMatchType.Literal, "xx ab"))
        assertNotNull(NgRegex.error("  ", NgMatchType.Literal))
    }
}
