/*
 * Debug sink that reports itself disabled and drops every recorded event.
 */
package jp.zalvavo.core.debug

class NoOpDebugEventSink : DebugEventSink {
    override fun isEnabled() = false
    override suspend fun record(event: String, fields: Map<String, Any?>) = Unit
}
