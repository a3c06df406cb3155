/*
 * Keeps reusable composable lambdas as fields of one object: a 112 dp lazy-list spacer item, and a
 * preview surface that shows a fixed, padded text message.
 */
package jp.zalvavo.feature.threadlist

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ThreadListScreenSingletons {
    internal val bottomSpacerItem: @Composable
    (LazyItemScope.() -> Unit) = {
        Spacer(modifier = Modifier.height(112.dp))
    }

    /**
     * The 20 dp padding keeps the message text away from the surface edges.
     */
    internal val previewMessage: @Composable
    () -> Unit = {
        Text(
            modifier = Modifier.padding(20.dp),
            text = "Preview uses live repository in app runtime only."
        )
    }

    /**
     * Passes the shared previewMessage lambda as the Surface content, so the padded text renders
     * inside it.
     */
    internal val previewSurface: @Composable
    () -> Unit = {
        Surface(content = ThreadListScreenSingletons.previewMessage)
    }
}
