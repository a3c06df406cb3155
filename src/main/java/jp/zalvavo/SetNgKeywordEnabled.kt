/*
 * Forwards the enabled flag for the given keyword id to the repository.
 */
package jp.zalvavo

/** NGワードの有効/無効を切り替える。 */
internal suspend fun setNgKeywordEnabled(
    appContainer: BsAppContainer,
    keywordId: Long,
    enabled: Boolean,
) {
    appContainer.ngWordRepository.setKeywordEnabled(keywordId, enabled)
}
