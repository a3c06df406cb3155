/*
 * Two starting positions for the reader: Head or Latest.
 */
package jp.zalvavo.core.settings

enum class ReaderInitialPosition {
    Head,
    Latest
}
