package jp.zalvavo.core.network

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Points every request at a stand-in server when the system property [PROPERTY] holds its base URL
 * (e.g. "http://127.0.0.1:8080"); the app keeps seeing its own URLs. Unset, URLs pass unchanged.
 */
class SiteOverride(base: String? = System.getProperty(PROPERTY)) {
    private val base = base?.toHttpUrlOrNull()

    /** The URL to send on the wire: the app URL's scheme, host and port replaced by the stand-in's. */
    fun toWire(url: String): String {
        val target = base ?: return url
        return url.toHttpUrlOrNull()?.withOrigin(target)?.toString() ?: url
    }

    /** Maps a final wire URL on the stand-in back to the origin of the app URL it was sent for. */
    fun fromWire(wireUrl: String, appUrl: String): String {
        val target = base ?: return wireUrl
        val wire = wireUrl.toHttpUrlOrNull() ?: return wireUrl
        if (wire.host != target.host || wire.port != target.port) return wireUrl
        return appUrl.toHttpUrlOrNull()?.let { wire.withOrigin(it).toString() } ?: wireUrl
    }

    private fun HttpUrl.withOrigin(origin: HttpUrl): HttpUrl =
        newBuilder().scheme(origin.scheme).host(origin.host).port(origin.port).build()

    companion object {
        const val PROPERTY = "zalvavo.site"
    }
}
