/*
 * Binds the container and context into a suspend lambda that runs
 * applyNextThreadFavoriteAutomation for each change.
 */
package jp.zalvavo

import android.content.Context
import jp.zalvavo.feature.threadreader.PendingNextThreadFavoriteChange

internal fun applyNextThreadFavoriteRef(
    appContainer: BsAppContainer,
    context: Context
): suspend (PendingNextThreadFavoriteChange) -> Unit = { change ->
    applyNextThreadFavoriteAutomation(appContainer, context, change)
}
