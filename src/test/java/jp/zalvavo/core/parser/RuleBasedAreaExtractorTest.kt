/*
 * Checks area extraction from the two index pages. Domestic links are read under #areaMap and
 * country links under #chooseCountry, each resolved against the page URL.
 */
package jp.zalvavo.core.parser

import org.junit.Assert.assertEquals
import org.junit.Test

class RuleBasedAreaExtractorTest {
    @Test
    fun domesticAreasAndOverseasCountriesGetTheirRoutes() {
        val domestic = RuleBasedAreaExtractor().extract(
            "https://board.test/",
            """<div id="areaMap"><a href="/areatop/acode=3/"><span class="area_name">南東北版</span></a><a href="/overarea/">海外</a></div>""",
        )
        val overseas = RuleBasedAreaExtractor().extract(
            "https://board.test/overarea/",
            """<div id="chooseCountry"><div><a href="/areatop/acode=7/ctrid=2/" title="米国版へ">x</a></div></div>""",
        )

        // The 版 suffix is dropped from the name, and the overseas link gets the fixed id oversea.
        // The fourth field is 0 and then 1, in page order here.
        assertEquals(
            listOf(
                ExtractedArea("3", "南東北", "https://board.test/areatop/acode=3/", 0),
                ExtractedArea("oversea", "海外", "https://board.test/overarea/", 1),
            ),
            domestic,
        )
        // The country's name comes from the title attribute with 版へ removed, not from the link
        // text x. Its id joins acode and ctrid as 7:2.
        assertEquals(
            listOf(ExtractedArea("7:2", "米国", "https://board.test/areatop/acode=7/ctrid=2/", 0, "7", "2", "overseas_country")),
            overseas,
        )
    }
}
