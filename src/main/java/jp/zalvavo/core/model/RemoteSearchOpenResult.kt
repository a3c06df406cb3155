/*
 * Thread to open from a search result, with an optional starting response number and notice.
 */
package jp.zalvavo.core.model

data class RemoteSearchOpenResult(
    val threadId: String,
    val threadTitle: String,
    val boardName: String,
    val threadRouteKey: Long,
    val initialResponseNo: Int?,
    val notice: String? = null,
)
