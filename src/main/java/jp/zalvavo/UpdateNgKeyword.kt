/*
 * Passes the keyword's id and new text straight to the repository.
 */
package jp.zalvavo

/** NGワードのキーワードを更新する。 */
internal suspend fun updateNgKeyword(
    appContainer: BsAppContainer,
    keywordId: Long,
    keyword: String,
) {
    appContainer.ngWordRepository.updateKeyword(keywordId, keyword)
}
