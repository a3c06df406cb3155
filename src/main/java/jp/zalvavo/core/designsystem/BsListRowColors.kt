package jp.zalvavo.core.designsystem

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 行背景には微細な差だけを与える。
 */
@Composable
fun bsAlternatingRowColor(index: Int): Color =
    if (index % 2 == 0) MaterialTheme.colorScheme.surface else LocalBsSemanticColors.current.surfaceMuted
