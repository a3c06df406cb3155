/*
 * Holds one shared composable lambda, created once, that renders the fixed skip button label
 * inside a row scope.
 */
package jp.zalvavo.core.designsystem

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Composable singletons for SpotlightGuideOverlay.kt
 */
@Suppress("ktlint:standard:function-naming")
internal object SpotlightGuideOverlaySingletons {
    
    @JvmField
    val skipButtonLabel: @Composable RowScope.() -> Unit = {
                    Text(text = "スキップ")
                }
    
}
