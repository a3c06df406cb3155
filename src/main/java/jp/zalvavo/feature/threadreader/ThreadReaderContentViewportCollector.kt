package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class ThreadReaderContentViewportCollector(
    private val currentViewportCallbackDelegate: State<(List<Int>) -> Unit>,
) : FlowCollector<List<Int>> {
    /**
     * Each emitted list goes through currentViewportCallbackOf with the callback State, not with
     * a callback captured at construction.
     */
    override suspend fun emit(value: List<Int>) {
        currentViewportCallbackOf(currentViewportCallbackDelegate)(value)
    }
}
