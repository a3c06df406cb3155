/*
 * Holds a fetched page; requestedUrl defaults to url unless a caller passes another value.
 */
package jp.zalvavo.core.network

data class HtmlPage(
    val url: String,
    val statusCode: Int,
    val body: String,
    val requestedUrl: String = url
)
