/*
 * Wraps the preferred initial home area id, which may be null.
 */
package jp.zalvavo.core.settings

data class HomeInitialAreaPreference(
    val areaId: String?
)
