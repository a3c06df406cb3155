/*
 * Coroutine body that stores the given on/off flag for duplicate-response NG filtering in the NG
 * word repository.
 */
package jp.zalvavo

import kotlinx.coroutines.CoroutineScope

internal class SetDuplicateNgEnabledLambda(private val appContainer: BsAppContainer, private val enabled: Boolean) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        appContainer.ngWordRepository.setDuplicateResponseNgEnabled(enabled)
    }
}
