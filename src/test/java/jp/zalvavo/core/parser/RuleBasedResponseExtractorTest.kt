/*
 * Checks RuleBasedResponseExtractor on hand-written thread markup. Response numbers come from the
 * resnumb text even where an article has no id. Names lose their brackets and <br> becomes a line
 * break. A deleted article is kept and flagged, and an article without a body is skipped.
 */
package jp.zalvavo.core.parser

import org.junit.Assert.assertEquals
import org.junit.Test

class RuleBasedResponseExtractorTest {
    /**
     * The expected responses carry 1001 and 2, which match this URL's tid=1001 and p=2 segments.
     */
    private val url = "https://board.test/thr_res/acode=3/ctgid=104/bid=5/tid=1001/p=2/tp=1/rw=1/"

    @Test
    fun readsNumbersNamesBodiesAndAnchors() {
        // Article 52 has no id, no name span, and a time span without itemprop. Article 53 holds
        // only the deleted text, and article 54 has a name but no resbody.
        val html = """
            <div id="res_list">
              <article id="res51" class="article res_list_article">
                <div class="res_meta_wrap"><span class="resnumb">#51</span><span itemprop="commentTime">2024/05/12 13:45</span><span class="name">[匿名さん]</span></div>
                <div class="resbody" itemprop="commentText">一行目<br>二行目</div>
              </article>
              <article class="article res_list_article">
                <div class="res_meta_wrap"><span class="resnumb">No.52</span><span>2024/05/12 13:50</span></div>
                <div class="resbody">&gt;&gt;51 乙</div>
              </article>
              <article id="res53" class="article res_list_article"><div class="resbody">この投稿は削除されました</div></article>
              <article id="res54" class="article res_list_article"><span class="name">[本文なし]</span></article>
            </div>
        """.trimIndent()

        val responses = RuleBasedResponseExtractor().extract(url, html)

        // Article 54 has no body, so it is left out; article 53 stays and is marked deleted.
        assertEquals(listOf(51, 52, 53), responses.map { it.responseNo })
        // Trimming each line makes the check ignore whitespace around the line break. The brackets
        // around 匿名さん are removed.
        assertEquals(ExtractedResponse("1001", 51, "匿名さん", "2024/05/12 13:45", "一行目\n二行目", false, 2), responses[0].copy(bodyRaw = responses[0].bodyRaw.lines().joinToString("\n") { it.trim() }))
        // No name span gives a null name, and &gt;&gt; is decoded back to >>.
        assertEquals(ExtractedResponse("1001", 52, null, "2024/05/12 13:50", ">>51 乙", false, 2), responses[1])
        assertEquals(true, responses[2].isDeleted)
    }

    @Test
    fun pageWithoutArticlesGivesNoResponses() {
        assertEquals(emptyList<ExtractedResponse>(), RuleBasedResponseExtractor().extract(url, "<div id=\"res_list\"></div>"))
    }
}
