/*
 * Picks the selected home area: an explicit preferred area always wins, and the last saved area
 * fills in only when nothing is selected yet.
 */
package jp.zalvavo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import jp.zalvavo.core.settings.HomeInitialAreaPreference

internal suspend fun syncHomeInitialArea(
    appContainer: BsAppContainer,
    homeInitialAreaPreference: State<HomeInitialAreaPreference>,
    selectedHomeAreaId: MutableState<String?>,
) {
    homeInitialAreaPreference.value.areaId?.let { selectedHomeAreaId.value = it }
        ?: run { if (selectedHomeAreaId.value == null) selectedHomeAreaId.value = appContainer.settingsRepository.getLastHomeAreaId() }
}
