/*
 * Passes each emitted list of integers to whatever viewport callback the State holds at that
 * moment.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

/** 受け取った表示範囲を最新のビューポートコールバックへ渡す。 */
internal class CurrentViewportCollector<T : Any?>(private val currentViewportCallback: State<((List<Int>) -> Unit)>) : FlowCollector<List<Int>> {
    /**
     * The State is read on every emit, so a replaced callback takes effect without restarting
     * collection.
     */
    override suspend fun emit(value: List<Int>) { this.currentViewportCallback.value.invoke(value) }
}
