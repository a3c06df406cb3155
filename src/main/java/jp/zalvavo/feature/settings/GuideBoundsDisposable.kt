/*
 * Compose disposable result whose disposal reports null bounds for both the false and true guide
 * flags through the supplied callback.
 */
package jp.zalvavo.feature.settings

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.geometry.Rect

internal class GuideBoundsDisposable(
    private val onGuideBoundsChange: (Boolean, Rect?) -> Unit,
) : DisposableEffectResult {
    // 破棄時に両方のガイド領域をクリアする
    override fun dispose() {
        onGuideBoundsChange(false, null)
        onGuideBoundsChange(true, null)
    }
}
