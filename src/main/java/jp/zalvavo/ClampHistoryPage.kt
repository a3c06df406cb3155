/*
 * Pulls the selected history page down to the last page when the page count shrinks.
 */
package jp.zalvavo

import androidx.compose.runtime.MutableState

/**
 * Keeps the selected history page from going past the last page.
 */
internal suspend fun clampHistoryPage(totalPages: Int, selectedHistoryPage: MutableState<Int>) {
    // With 3 pages and page 5 selected, the page becomes 3; zero pages leaves it alone.
    if (totalPages > 0 && selectedHistoryPage.value > totalPages) {
        selectedHistoryPage.value = totalPages
    }
}
