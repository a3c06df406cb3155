package jp.zalvavo.feature.settings

/**
 * Private top-level enum, so only code in this file can use these panes.
 */
private enum class SettingsPane {
    Main,
    About,
    NgWords,
    Help,
}
