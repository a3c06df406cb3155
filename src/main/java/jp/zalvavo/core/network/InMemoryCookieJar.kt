/*
 * Keeps OkHttp cookies in memory, grouped by request host, with every read and write guarded by
 * one lock. Saving replaces matching cookies, and loading first drops expired ones using the
 * injectable clock, then returns a copy of that host's list.
 */
package jp.zalvavo.core.network

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class InMemoryCookieJar(
    private val nowMillis: () -> Long = { System.currentTimeMillis() }
) : CookieJar {
    private val lock = Any()
    private val cookiesByHost = mutableMapOf<String, MutableList<Cookie>>()

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        if (cookies.isEmpty()) return
        synchronized(lock) {
            // The key is url.host, so a cookie set with a parent domain is sent back only to the
            // exact host that received it.
            val merged = cookiesByHost.getOrPut(url.host) { mutableListOf() }
            // A cookie with the same name, domain and path replaces the stored one, so within one
            // batch the last duplicate wins.
            cookies.forEach { cookie ->
                merged.removeAll { it.name == cookie.name && it.domain == cookie.domain && it.path == cookie.path }
                merged.add(cookie)
            }
        }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return synchronized(lock) {
            // With now = 1001, a cookie with expiresAt 1000 is removed, while one with expiresAt
            // 1001 is kept.
            val now = nowMillis()
            cookiesByHost[url.host]
                ?.apply { removeAll { it.expiresAt < now } }
                ?.toList()
                ?: emptyList()
        }
    }
}
