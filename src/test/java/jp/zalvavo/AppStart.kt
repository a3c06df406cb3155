package jp.zalvavo

import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: MainActivity under Robolectric, against the stand-in site. Waits for the Home tab's
 * areas and prints what the screen shows (`mvn -B test -Dtest=AppStart`).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @get:Rule
    val app = StartedApp()

    @Test
    fun startsToTheHomeTab() {
        app.waitForText("関東")
        println(app.compose.onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE))
    }
}
