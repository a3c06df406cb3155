/*
 * Checks NgWordRepository's rule editing on a fresh database: adding, updating, enabling and
 * deleting, the 300-rule limit, and the results for an invalid pattern, a duplicate and blank
 * text. keywords() reads the list from the first emission of observeKeywords. Each check therefore
 * sees the state left by the calls before it.
 */
package jp.zalvavo.core.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.ng.NgMatchType
import jp.zalvavo.core.settings.SettingsRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NgWordRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Each test instance gets its own new-install database, which close() shuts after the test.
     */
    private val database = V2Database.buildNewInstall(context)
    private val repository = NgWordRepository(database, SettingsRepository(context))

    @After
    fun close() = database.close()

    private fun keywords() = runBlocking { repository.observeKeywords().first() }

    @Test
    fun keywordIsAddedUpdatedDisabledAndDeleted() = runBlocking {
        assertEquals(AddNgKeywordResult.Added, repository.addKeyword("spam"))
        val id = keywords().single().keywordId

        // An update reports the same Added result that an add does.
        assertEquals(AddNgKeywordResult.Added, repository.updateKeyword(id, "ham"))
        repository.setKeywordEnabled(id, false)
        val updated = keywords().single()
        assertEquals("ham", updated.keyword)
        assertFalse(updated.enabled)

        repository.deleteKeyword(id)
        assertTrue(keywords().isEmpty())
    }

    @Test
    fun the301stNewRuleIsRefusedButAnExistingOneMayBeAddedAgain() = runBlocking {
        // Fills the list up to the 300-rule limit.
        repeat(300) { assertEquals(AddNgKeywordResult.Added, repository.addKeyword("word$it")) }

        // The 301st distinct text is refused.
        assertEquals(AddNgKeywordResult.LimitReached, repository.addKeyword("one more"))
        // Adding text that is already stored gives Added but no new row, so the count stays at
        // 300.
        assertEquals(AddNgKeywordResult.Added, repository.addKeyword("word7"))
        assertEquals(300, keywords().size)
    }

    @Test
    fun invalidRegexAndDuplicateUpdateAreReportedInvalid() = runBlocking {
        // An unbalanced group is refused, and nothing is stored.
        assertTrue(repository.addKeyword("(", NgMatchType.Regex) is AddNgKeywordResult.Invalid)
        assertTrue(keywords().isEmpty())

        repository.addKeyword("a")
        repository.addKeyword("b")
        // The list comes back in insertion order, as the last assertion shows, so last() is b.
        val second = keywords().last().keywordId
        // Editing b to the text of a is refused as a duplicate, and both rules stay as they were.
        assertTrue(repository.updateKeyword(second, "a") is AddNgKeywordResult.Invalid)
        assertEquals(listOf("a", "b"), keywords().map { it.keyword })
    }

    @Test
    fun aRuleEditedToBlankTextIsRefusedAndKept() = runBlocking {
        repository.addKeyword("spam")
        // Whitespace-only text gives Blank, and the stored text stays spam.
        assertEquals(AddNgKeywordResult.Blank, repository.updateKeyword(keywords().single().keywordId, "  "))
        assertEquals("spam", keywords().single().keyword)
    }
}
