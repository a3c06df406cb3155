/*
 * Makes the same binding as applyNextThreadFavoriteRef: a suspend lambda that runs
 * applyNextThreadFavoriteAutomation with the given container and context.
 */
package jp.zalvavo

import android.content.Context
import jp.zalvavo.feature.threadreader.PendingNextThreadFavoriteChange

internal fun applyNextThreadFavoriteRefAlt(
    appContainer: BsAppContainer,
    context: Context,
): suspend (PendingNextThreadFavoriteChange) -> Unit = { change ->
    applyNextThreadFavoriteAutomation(appContainer, context, change)
}
