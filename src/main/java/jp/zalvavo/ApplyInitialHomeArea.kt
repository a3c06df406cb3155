/*
 * Picks the starting home area: a preference with an area id always replaces the current
 * selection.
 */
package jp.zalvavo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import jp.zalvavo.core.settings.HomeInitialAreaPreference

private fun applyInitialHomeArea(
    container: BsAppContainer,
    homeInitialAreaPreference: State<HomeInitialAreaPreference>,
    selectedHomeAreaId: MutableState<String?>,
) {
    val preference = homeInitialAreaPreference.value
    val preferredAreaId = preference.areaId
    if (preferredAreaId != null) {
        selectedHomeAreaId.value = preferredAreaId
        return
    }
    // With no preferred area, an existing selection is kept, and only an empty one takes the last
    // home area id.
    if (selectedHomeAreaId.value == null) {
        selectedHomeAreaId.value = container.settingsRepository.getLastHomeAreaId()
    }
}
