/*
 * Raises at most one favorites guide while index 1 is selected, in priority order: group release
 * guide, then swipe guide, then refresh guide.
 */
package jp.zalvavo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import jp.zalvavo.core.database.v2.V2FavoriteGroupSummaryRow

internal fun updateFavoriteGuides(
    container: BsAppContainer,
    selectedIndex: MutableState<Int>,
    showFavoriteGroupGuide: MutableState<Boolean>,
    showFavoriteGroupSwipeGuide: MutableState<Boolean>,
    showFavoriteRefreshGuide: MutableState<Boolean>,
    favoriteGroupRows: State<List<V2FavoriteGroupSummaryRow>>,
) {
    if (selectedIndex.value != 1) return
    if (container.settingsRepository.shouldShowFavoriteGroupReleaseGuide()) {
        showFavoriteGroupGuide.value = true
        showFavoriteGroupSwipeGuide.value = false
        showFavoriteRefreshGuide.value = false
    } else if (
        favoriteGroupRows.value.size > 1 &&
        container.settingsRepository.shouldShowFavoriteGroupSwipeGuide()
    ) {
        // The swipe guide needs more than one group row, so with zero or one group it is skipped
        // and the refresh guide is checked.
        showFavoriteGroupGuide.value = false
        showFavoriteGroupSwipeGuide.value = true
        showFavoriteRefreshGuide.value = false
    } else if (container.settingsRepository.consumeShouldShowFavoriteRefreshGuide()) {
        // Only the refresh flag is set here, and the other two flags keep their values.
        showFavoriteRefreshGuide.value = true
    }
}
