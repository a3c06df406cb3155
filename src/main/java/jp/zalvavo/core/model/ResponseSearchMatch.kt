/*
 * A response search hit holding its rid, show URL and text snippet.
 */
package jp.zalvavo.core.model

data class ResponseSearchMatch(
    val rid: String,
    val showUrl: String,
    val snippet: String,
)
