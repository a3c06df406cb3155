/*
 * Saves an edit to an existing NG word by trying the rule callback first, and otherwise allowing
 * only literal-to-literal changes through onUpdateLiteral.
 */
package jp.zalvavo.feature.settings

import androidx.compose.foundation.layout.ColumnScope
import jp.zalvavo.core.ng.NgMatchType
import jp.zalvavo.core.repository.AddNgKeywordResult

internal suspend fun updateNgWordRule(
    raw: String,
    matchType: NgMatchType,
    onUpdateRule: (suspend (Long, String, NgMatchType) -> AddNgKeywordResult?)?,
    item: NgKeywordUi,
    editor: ColumnScope,
    onUpdateLiteral: (Long, String) -> Unit,
): AddNgKeywordResult {
    // Without a rule callback (or when it yields no result), only literal-to-literal updates can be saved.
    onUpdateRule?.let { callback ->
        callback(item.id, raw, matchType)?.let { return it }
    }
    // item.matchType is compared with the string "literal", so a stored non-literal row cannot be
    // converted to a literal here.
    if (matchType != NgMatchType.Literal || item.matchType != "literal") {
        return AddNgKeywordResult.Invalid("照合方式の保存に対応していない呼び出しです。")
    }
    // Success reuses Added, and no keyword limit is checked here, unlike adding.
    onUpdateLiteral(item.id, raw)
    return AddNgKeywordResult.Added
}
