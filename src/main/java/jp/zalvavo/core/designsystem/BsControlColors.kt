/*
 * Bundles container and content colours with an optional border stroke that defaults to null.
 */
package jp.zalvavo.core.designsystem

import androidx.compose.foundation.BorderStroke
import androidx.compose.ui.graphics.Color

data class BsControlColors(
    val container: Color,
    val content: Color,
    val border: BorderStroke? = null,
)
