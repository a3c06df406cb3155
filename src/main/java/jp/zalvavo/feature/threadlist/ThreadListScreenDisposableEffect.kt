/*
 * A disposable-effect result whose dispose closes the held load session.
 */
package jp.zalvavo.feature.threadlist

import androidx.compose.runtime.DisposableEffectResult

internal class ThreadListScreenDisposableEffect(
    private val loader: ThreadListLoadSession,
) : DisposableEffectResult {
    override fun dispose() {
        loader.close()
    }
}
