/*
 * The libraries this build uses, for the About pane's "利用ライブラリ" list.
 */
package jp.zalvavo.feature.settings

/**
 * One name and version pair, drawn as one entry of the About list.
 */
internal data class LibraryInfo(
    val name: String,
    val version: String,
)

/**
 * Fixed literals in display order, so the list changes only when this code is edited.
 */
internal val libraryInfos: List<LibraryInfo> = listOf(
    LibraryInfo("Kotlin", "2.2.21"),
    LibraryInfo("kotlinx.coroutines", "1.10.2"),
    LibraryInfo("Jetpack Compose", "1.7.6"),
    LibraryInfo("Compose Material 3", "1.3.1"),
    LibraryInfo("AndroidX Activity", "1.9.3"),
    LibraryInfo("AndroidX Lifecycle", "2.8.7"),
    LibraryInfo("AndroidX Room", "2.7.0"),
    LibraryInfo("OkHttp", "4.12.0"),
    LibraryInfo("jsoup", "1.18.3"),
    LibraryInfo("RE2/J", "1.8"),
)
