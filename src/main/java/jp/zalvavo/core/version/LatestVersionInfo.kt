/*
 * Carries the latest release details, where the version code and notes may be absent.
 */
package jp.zalvavo.core.version

data class LatestVersionInfo(
    val versionName: String,
    val versionCode: Int?,
    val downloadPageUrl: String,
    val releaseNotes: String?
)
