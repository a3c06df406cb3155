package jp.zalvavo.core.version

import jp.zalvavo.core.network.SiteOverride
import jp.zalvavo.standin.StandInSite
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VersionCheckRepositoryTest {
    private val site = StandInSite().start()

    @After
    fun stop() = site.close()

    @Test
    fun readsTheLatestVersionAndComparesIt() = runBlocking {
        val latest = VersionCheckRepository().fetchLatestVersion()!!

        assertEquals(LatestVersionInfo("9.9.9", 999, "https://app-vendor.example/zalvavo/", "stand-in"), latest)
        assertTrue(isNewerVersion("1.2.0", latest.versionName))
        // Parts compare as numbers, so 10 ranks above 9.
        assertTrue(isNewerVersion("1.9", "1.10"))
        // 1.2.0 is not treated as newer than 1.2.
        assertFalse(isNewerVersion("1.2", "1.2.0"))
        assertFalse(isNewerVersion("2.0", "1.x.9"))
    }

    @Test
    fun missingVersionFileGivesNull() = runBlocking {
        val missing = SiteOverride().toWire("https://download.app-vendor.example/zalvavo/none.json")

        assertNull(VersionCheckRepository(latestVersionUrl = missing).fetchLatestVersion())
    }
}
