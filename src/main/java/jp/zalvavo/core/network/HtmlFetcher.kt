/*
 * Loads a page by URL with an optional referer and returns an HtmlPage; posting a form throws
 * UnsupportedOperationException unless an implementation overrides it.
 */
package jp.zalvavo.core.network

interface HtmlFetcher {
    suspend fun fetch(
        url: String,
        referer: String? = null,
    ): HtmlPage

    suspend fun postForm(
        url: String,
        fields: Map<String, String>,
        referer: String? = null,
    ): HtmlPage = throw UnsupportedOperationException("Form requests are not supported by this fetcher")
}
