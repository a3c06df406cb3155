/*
 * Raises the overseas release guide on index 0, but only when some area row has kind
 * overseas_country.
 */
package jp.zalvavo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import jp.zalvavo.core.database.v2.V2RuntimeAreaRow

private fun updateOverseasGuide(
    container: BsAppContainer,
    selectedIndex: MutableState<Int>,
    areaRows: State<List<V2RuntimeAreaRow>>,
    showOverseasGuide: MutableState<Boolean>,
    showOverseasCountryGuide: MutableState<Boolean>,
) {
    if (selectedIndex.value != 0) return
    if (areaRows.value.none { it.kind == "overseas_country" }) return
    if (container.settingsRepository.shouldShowOverseasReleaseGuide()) {
        showOverseasGuide.value = true
        // Showing the release guide hides the country guide, and when it is not due both flags
        // stay unchanged.
        showOverseasCountryGuide.value = false
    }
}
