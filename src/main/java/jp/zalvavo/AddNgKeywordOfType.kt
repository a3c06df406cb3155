package jp.zalvavo

import jp.zalvavo.core.ng.NgMatchType
import jp.zalvavo.core.repository.AddNgKeywordResult

/** 指定した照合方式で新しいNGキーワードを追加する。 */
internal suspend fun addNgKeywordOfType(
    appContainer: BsAppContainer,
    keyword: String,
    matchType: NgMatchType,
): AddNgKeywordResult = appContainer.ngWordRepository.addKeyword(keyword, matchType)
