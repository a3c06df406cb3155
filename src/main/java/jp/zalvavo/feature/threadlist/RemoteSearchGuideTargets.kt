/*
 * Bundles two optional layout rectangles, either possibly null, with a compact flag.
 */
package jp.zalvavo.feature.threadlist

import androidx.compose.ui.geometry.Rect

data class RemoteSearchGuideTargets(
    val target: Rect?,
    val scope: Rect?,
    val compact: Boolean,
)
