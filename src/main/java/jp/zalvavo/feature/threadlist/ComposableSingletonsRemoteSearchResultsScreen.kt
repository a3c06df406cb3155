/*
 * Holds one shared composable item lambda that adds 112 dp of empty vertical space, for use as a
 * trailing item in a lazy list.
 */
package jp.zalvavo.feature.threadlist

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object `ComposableSingletons$RemoteSearchResultsScreenKt` {
    /**
     * Stored as an object field, so one lambda instance is created and reused.
     */
    internal val `lambda$108721230`: @Composable
    (LazyItemScope.() -> Unit) = {
        Spacer(modifier = Modifier.height(112.dp))
    }
}
