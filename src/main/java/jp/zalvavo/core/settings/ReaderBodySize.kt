/*
 * Three body size choices for the reader: Small, Standard or Large.
 */
package jp.zalvavo.core.settings

enum class ReaderBodySize {
    Small,
    Standard,
    Large
}
