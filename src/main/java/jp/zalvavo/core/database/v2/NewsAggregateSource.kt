package jp.zalvavo.core.database.v2

import java.net.URI

object NewsAggregateSource {
    // Matches /img_nl/ pages of category 137 that point to no board or thread.
    fun matches(url: String): Boolean = runCatching {
        val uri = URI(url)
        val route = SourceRoute.parse(url)
        uri.scheme in setOf("https", "http") &&
            uri.host in setOf("bakusai.com", "www.bakusai.com") &&
            uri.path.startsWith("/img_nl/") &&
            route?.categoryId == "137" &&
            route.boardId == null &&
            route.threadId == null
    }.getOrDefault(false)
}
