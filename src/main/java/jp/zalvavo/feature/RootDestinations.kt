/*
 * Declares five top-level destinations in a fixed order, each pairing a route string with a
 * Japanese label and an outlined Material icon.
 */
package jp.zalvavo.feature

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ManageSearch
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Swipe

/**
 * listOf yields a read-only List built once at file initialization, and the search entry's
 * AutoMirrored icon flips in right-to-left layouts.
 */
val rootDestinations = listOf(
    RootDestination("home", "ホーム", Icons.Outlined.Home),
    RootDestination("patrol", "巡回", Icons.Outlined.Swipe),
    RootDestination("favorites", "お気に入り", Icons.Outlined.BookmarkBorder),
    RootDestination("search", "検索", Icons.AutoMirrored.Outlined.ManageSearch),
    RootDestination("settings", "設定", Icons.Outlined.Settings),
)
