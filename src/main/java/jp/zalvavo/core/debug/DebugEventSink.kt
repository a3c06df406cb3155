/*
 * Contract for a switchable sink that records named debug events with optional fields.
 */
package jp.zalvavo.core.debug

interface DebugEventSink {
    fun isEnabled(): Boolean
    suspend fun record(event: String, fields: Map<String, Any?> = emptyMap())
}
