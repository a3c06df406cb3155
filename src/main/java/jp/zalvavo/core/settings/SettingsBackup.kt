/*
 * Holds one immutable snapshot of the viewer settings, each value typed by its own setting type,
 * with equality and copy supplied by the data class.
 */
package jp.zalvavo.core.settings

/**
 * Fields with defaults can be omitted at construction: normal and patrol reader positions become
 * Previous and New, both auto-favorite toggles become false, and the reply tree mode becomes
 * Branches. All other fields are required, and only homeInitialAreaId accepts null.
 */
data class SettingsBackup(
    val themeMode: ThemeMode,
    val homeInitialAreaId: String?,
    val listDisplayDensity: ListDisplayDensity,
    val readerBodySize: ReaderBodySize,
    val compactReaderTitle: Boolean,
    val readerTitleMode: ReaderTitleMode,
    val readerInitialPosition: ReaderInitialPosition,
    val normalReaderPosition: ReaderResumePosition = ReaderResumePosition.Previous,
    val patrolReaderPosition: ReaderResumePosition = ReaderResumePosition.New,
    val autoFavoriteNextThread: Boolean = false,
    val autoUnfavoritePreviousThread: Boolean = false,
    val ngDisplayMode: NgDisplayMode,
    val duplicateResponseNgEnabled: Boolean,
    val longResponseCollapseThreshold: LongResponseCollapseThreshold,
    val replyTreeDisplayMode: ReplyTreeDisplayMode = ReplyTreeDisplayMode.Branches,
)
