/*
 * Asks for the next page of missing reference responses in a combined reply tree, recomputed when
 * the tree, loading set, attempted pages or enabled flag change. The page comes from
 * nextCombinedReferencePage, and nothing is requested while disabled or when that page is empty.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState

@Composable
internal fun CombinedReferenceFetchEffect(
    tree: CombinedReplyTree?,
    loadingResponseNos: Set<Int>,
    attemptedPages: Set<Int>,
    enabled: Boolean,
    onRequestPage: (List<Int>) -> Unit,
) {
    // rememberUpdatedState lets the running effect call the newest callback without restarting
    // when only the lambda changes.
    val requestPage by rememberUpdatedState(onRequestPage)
    LaunchedEffect(tree, loadingResponseNos, attemptedPages, enabled) {
        if (!enabled) {
            return@LaunchedEffect
        }
        val page = nextCombinedReferencePage(
            missingResponseNos = tree?.missingResponseNos.orEmpty(),
            attemptedPages = attemptedPages,
            loadingResponseNos = loadingResponseNos,
        )
        if (page.isNotEmpty()) {
            requestPage(page)
        }
    }
}
