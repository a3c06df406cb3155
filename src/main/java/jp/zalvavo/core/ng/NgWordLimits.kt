/*
 * Holds one shared limit, MAX_KEYWORDS, set to 300 keywords.
 */
package jp.zalvavo.core.ng

object NgWordLimits {
    const val MAX_KEYWORDS: Int = 300
}
