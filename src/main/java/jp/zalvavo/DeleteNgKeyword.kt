/*
 * Deletes the keyword with the given id through the repository.
 */
package jp.zalvavo

/** NGワードを削除する。 */
internal suspend fun deleteNgKeyword(appContainer: BsAppContainer, keywordId: Long) {
    appContainer.ngWordRepository.deleteKeyword(keywordId)
}
