/*
 * Shared shape tokens: fully round controls, and cards and toolbars with fixed corner radii.
 */
package jp.zalvavo.core.designsystem

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

object BsShapes {
    val Control = CircleShape
    val Card = RoundedCornerShape(20.dp)
    val Toolbar = RoundedCornerShape(24.dp)
}
