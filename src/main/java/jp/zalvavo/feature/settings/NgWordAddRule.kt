/*
 * Saves a new NG word by trying the caller's rule callback first, then falling back to
 * literal-only storage capped at maxKeywords.
 */
package jp.zalvavo.feature.settings

import jp.zalvavo.core.ng.NgMatchType
import jp.zalvavo.core.repository.AddNgKeywordResult

internal suspend fun addNgWordRule(
    raw: String,
    matchType: NgMatchType,
    onAddRule: (suspend (String, NgMatchType) -> AddNgKeywordResult?)?,
    keywords: List<NgKeywordUi>,
    maxKeywords: Int,
    onAddLiteral: (String) -> Unit,
): AddNgKeywordResult {
    // Without a rule callback (or when it yields no result), only literal keywords can be saved.
    onAddRule?.let { callback ->
        callback(raw, matchType)?.let { return it }
    }
    // Non-literal rules have no fallback path, so they are rejected with a fixed message.
    if (matchType != NgMatchType.Literal) {
        return AddNgKeywordResult.Invalid("正規表現の保存に対応していない呼び出しです。")
    }
    // With maxKeywords 10 and 10 rows, LimitReached is returned and onAddLiteral is never called.
    if (keywords.size >= maxKeywords) return AddNgKeywordResult.LimitReached
    onAddLiteral(raw)
    return AddNgKeywordResult.Added
}
