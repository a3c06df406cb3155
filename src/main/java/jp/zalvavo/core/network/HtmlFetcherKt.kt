/*
 * Runs a block on an HttpURLConnection, then disconnects even when the block throws.
 */
@file:JvmName("HtmlFetcherKt")

package jp.zalvavo.core.network

import java.net.HttpURLConnection

private inline fun <T> HttpURLConnection.useAndDisconnect(block: (HttpURLConnection) -> T): T = try {
    block(this)
} finally {
    disconnect()
}
