/*
 * Checks that SettingsRepository writes its settings to storage. A second repository on the same
 * context reads back what the first one set, and an imported backup round-trips through
 * exportSettings. The app-open ad check uses the time passed in as now, in milliseconds.
 */
package jp.zalvavo.core.settings

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun settingsPersistAcrossANewRepository() {
        SettingsRepository(context).apply {
            setThemeMode(ThemeMode.entries.last())
            setHomeInitialArea("13")
            setReaderTitleMode(ReaderTitleMode.Compact)
            setNgDisplayMode(NgDisplayMode.entries.last())
            // The setter returns true when the stored value changes and false when it was already
            // true.
            assertTrue(setDuplicateResponseNgEnabled(true))
            assertFalse(setDuplicateResponseNgEnabled(true))
        }

        // A new instance sees only what was stored, so these checks prove persistence.
        val reopened = SettingsRepository(context)

        assertEquals(ThemeMode.entries.last(), reopened.themeMode.value)
        assertEquals("13", reopened.homeInitialArea.value.areaId)
        assertEquals(ReaderTitleMode.Compact, reopened.readerHeaderPreference.value.titleMode)
        assertEquals(NgDisplayMode.entries.last(), reopened.ngDisplayMode.value)
        assertTrue(reopened.duplicateResponseNgEnabled.value)
    }

    @Test
    fun importedBackupPersistsAndANullHomeAreaClearsTheStoredOne() {
        val first = SettingsRepository(context).apply { setHomeInitialArea("13") }
        // The backup differs from the current settings in three fields, one of them a null home
        // area.
        val backup = first.exportSettings().copy(homeInitialAreaId = null, readerTitleMode = ReaderTitleMode.Compact, compactReaderTitle = true)

        first.importSettings(backup)

        val reopened = SettingsRepository(context)
        // A null home area in the import removes the stored 13 instead of leaving it in place.
        assertNull(reopened.homeInitialArea.value.areaId)
        assertEquals(backup, reopened.exportSettings())
    }

    @Test
    fun appOpenAdIsShownAtMostOncePerDay() {
        val settings = SettingsRepository(context)
        // Nothing has been shown yet, so the ad may show.
        assertTrue(settings.shouldShowAppOpenAd(now = 1_000_000L))
        settings.markAppOpenAdShown(now = 1_000_000L)

        // 87_399_999 is 86_399_999 ms after the showing, one short of 24 hours, and 87_400_000 is
        // exactly 24 hours after it. In every time zone the first two instants fall on different
        // calendar days, so the gate is an elapsed 24 hours.
        assertFalse(settings.shouldShowAppOpenAd(now = 87_399_999L))
        assertTrue(settings.shouldShowAppOpenAd(now = 87_400_000L))
    }
}
