/*
 * Three title modes, which ReaderHeaderPreference checks to set its compact and minimal flags.
 */
package jp.zalvavo.core.settings

enum class ReaderTitleMode {
    Normal,
    Compact,
    Minimal
}
