/*
 * Immutable record holding a setting id, current NG version and update time.
 */
package jp.zalvavo.core.database.v2.bootstrap

data class LegacyNgSettings(
    val settingId: Int,
    val currentNgVersion: Long,
    val updatedAt: Long,
)
