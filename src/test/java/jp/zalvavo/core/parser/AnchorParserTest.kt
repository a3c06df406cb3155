/*
 * Checks how anchors such as >>3 and >>10-12 in a body become target response numbers, and how a
 * long range is cut at a cap with the rest counted.
 */
package jp.zalvavo.core.parser

import org.junit.Assert.assertEquals
import org.junit.Test

class AnchorParserTest {
    @Test
    fun anchorsExpandRangesUpToTheCap() {
        // A range whose end is below its start, >>5-3, gives only its first number. Each target of
        // a range keeps the whole token as its anchor text.
        val anchors = AnchorParser().parse(7, ">>3 と >>5-3 と >>10-12")

        assertEquals(listOf(3, 5, 10, 11, 12), anchors.map { it.targetResponseNo })
        assertEquals(listOf(">>3", ">>5-3", ">>10-12", ">>10-12", ">>10-12"), anchors.map { it.anchorText })
    }

    @Test
    fun longRangesAreCappedAndReportTheOmittedCount() {
        val token = parseAnchorToken(">>10-100")!!
        // >>10-100 covers 91 numbers. The first 50, 10 to 59, are kept, and 91 - 50 = 41 are
        // reported as omitted.
        assertEquals((10..59).toList(), token.targetResponseNos)
        assertEquals(41L, token.omittedTargetCount)
        assertEquals(0L, parseAnchorToken(">>5")!!.omittedTargetCount)
    }
}
