/*
 * Turns on the overseas guide only on tab index 0, only when some area row has kind
 * overseas_country, and only when settings still allow the release guide; it also turns the
 * country guide off.
 */
package jp.zalvavo

import androidx.compose.runtime.MutableState
import jp.zalvavo.core.database.v2.V2RuntimeAreaRow

internal suspend fun BsAppOverseasGuideEffectImpl(
    appContainer: BsAppContainer,
    currentTabIndex: Int,
    areaRows: List<V2RuntimeAreaRow>,
    showOverseasGuide: MutableState<Boolean>,
    showOverseasCountryGuide: MutableState<Boolean>,
) {
    if (currentTabIndex != 0) return
    if (areaRows.none { it.kind == "overseas_country" }) return
    // This is checked last, so the repository is queried only after both in-memory checks pass.
    if (!appContainer.settingsRepository.shouldShowOverseasReleaseGuide()) return
    showOverseasGuide.value = true
    showOverseasCountryGuide.value = false
}
