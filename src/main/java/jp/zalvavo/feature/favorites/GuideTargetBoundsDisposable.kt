/*
 * Serves as the cleanup result of a disposable effect: when the effect leaves composition or
 * restarts, both guide target callbacks receive null, so neither keeps stale layout coordinates.
 */
package jp.zalvavo.feature.favorites

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.layout.LayoutCoordinates

// 破棄時に管理ガイドとグループガイドの対象位置を両方クリアする。
class GuideTargetBoundsDisposable(
    private val onManageGuideTargetBoundsChanged: (LayoutCoordinates?) -> Unit,
    private val onGroupGuideTargetBoundsChanged: (LayoutCoordinates?) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        onManageGuideTargetBoundsChanged(null)
        onGroupGuideTargetBoundsChanged(null)
    }
}
