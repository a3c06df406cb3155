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

object `ComposableSingletons$ThreadListScreenKt` {
    /**
     * Same 112 dp blank list item as the remote search results screen; change both together to
     * keep their spacing alike.
     */
    internal val `lambda$1922764813`: @Composable
    (LazyItemScope.() -> Unit) = {
        Spacer(modifier = Modifier.height(112.dp))
    }

    /**
     * Static text; its message says live repository data exists only at app runtime.
     */
    internal val `lambda$1618640040`: @Composable
    () -> Unit = {
        Text(
            modifier = Modifier.padding(20.dp),
            text = "Preview uses live repository in app runtime only."
        )
    }

    /**
     * Puts the text above inside a Surface for the theme's background and content colour.
     */
    internal val `lambda$342078947`: @Composable
    () -> Unit = {
        Surface(content = `ComposableSingletons$ThreadListScreenKt`.`lambda$1618640040`)
    }
}
