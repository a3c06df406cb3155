/*
 * Saves the duplicate-response NG toggle straight through the NG word repository.
 */
package jp.zalvavo

// 同一レス NG の有効/無効を保存する。
suspend fun setDuplicateResponseNgEnabled(
    appContainer: BsAppContainer,
    enabled: Boolean,
) {
    appContainer.ngWordRepository.setDuplicateResponseNgEnabled(enabled)
}
