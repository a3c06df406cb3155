package jp.zalvavo.feature.settings

/**
 * The panes SettingsScreen switches between.
 */
internal enum class SettingsPane {
    Main,
    About,
    NgWords,
    Help,
}
