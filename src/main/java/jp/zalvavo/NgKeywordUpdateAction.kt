/*
 * Passes an NG keyword edit by id straight to the repository and returns its result unchanged.
 */
package jp.zalvavo

import jp.zalvavo.core.ng.NgMatchType
import jp.zalvavo.core.repository.AddNgKeywordResult

internal suspend fun ngKeywordUpdateAction(
    appContainer: BsAppContainer,
    id: Long,
    keyword: String,
    matchType: NgMatchType,
): AddNgKeywordResult = appContainer.ngWordRepository.updateKeyword(id, keyword, matchType)
