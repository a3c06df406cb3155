/*
 * Holds defaults for connect and read timeouts, user agents and a retry delay; the values are not
 * validated.
 */
package jp.zalvavo.core.network

data class FetchPolicy(
    val connectTimeoutSeconds: Long = 10,
    val readTimeoutSeconds: Long = 15,
    val userAgent: String = "bs-viewer/0.1",
    val threadReadUserAgents: List<String> = listOf("Mozilla/5.0"),
    val threadReadUserAgentRetryDelayMillis: Long = 2_000L
)
