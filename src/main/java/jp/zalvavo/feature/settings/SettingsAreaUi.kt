package jp.zalvavo.feature.settings

/**
 * One area the home tab can start on, as the settings list offers it.
 */
internal data class SettingsAreaUi(
    val id: String,
    val name: String,
)
