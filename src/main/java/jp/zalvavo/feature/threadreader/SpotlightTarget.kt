package jp.zalvavo.feature.threadreader

/** The UI surfaces a spotlight can highlight. */
enum class SpotlightTarget { QuickBar, Content }
