/*
 * Sealed outcome of adding a keyword: blank, limit reached, invalid with reason, or added.
 */
package jp.zalvavo.core.repository

sealed interface AddNgKeywordResult {
    data object Blank : AddNgKeywordResult
    data object LimitReached : AddNgKeywordResult
    data class Invalid(val reason: String) : AddNgKeywordResult
    data object Added : AddNgKeywordResult
}
