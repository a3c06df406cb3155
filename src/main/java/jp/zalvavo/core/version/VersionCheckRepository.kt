/*
 * Fetches a JSON description of the latest release and maps it into LatestVersionInfo, yielding
 * null on any failure instead of throwing.
 */
package jp.zalvavo.core.version

import jp.zalvavo.core.network.SiteOverride
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class VersionCheckRepository(
    private val client: OkHttpClient = OkHttpClient(),
    private val latestVersionUrl: String = SiteOverride().toWire("https://download.app-vendor.example/zalvavo/latestversion.json")
) {

    /**
     * The blocking OkHttp call runs on the IO dispatcher, so callers may suspend from the main
     * thread.
     */
    suspend fun fetchLatestVersion(): LatestVersionInfo? = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(latestVersionUrl)
            .get()
            .build()

        // Network errors, malformed JSON or a missing versionName throw here and are turned into
        // null by getOrNull.
        runCatching {
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@use null
                val body = response.body?.string() ?: return@use null
                val json = JSONObject(body)
                val versionName = json.getString("versionName")
                // An absent or explicit null versionCode becomes null; a non-numeric one makes
                // getInt throw, so the whole result is null.
                val versionCode = if (json.has("versionCode") && !json.isNull("versionCode")) json.getInt("versionCode") else null
                // The fallback page is used only when the key is missing.
                val downloadUrl = json.optString("downloadPageUrl", "https://app-vendor.example/zalvavo/")
                // Non-string notes become null, and blank notes are treated as absent.
                val rawNotes = json.opt("releaseNotes") as? String
                val releaseNotes = rawNotes?.takeIf { it.isNotBlank() }
                LatestVersionInfo(
                    versionName = versionName,
                    versionCode = versionCode,
                    downloadPageUrl = downloadUrl,
                    releaseNotes = releaseNotes
                )
            }
        }.getOrNull()
    }

}
