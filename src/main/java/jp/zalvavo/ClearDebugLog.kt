/*
 * Clears the debug log through the repository, then confirms with a short toast.
 */
package jp.zalvavo

import android.content.Context
import android.widget.Toast

/** デバッグログを削除し、その旨を表示する。 */
internal suspend fun clearDebugLog(appContainer: BsAppContainer, context: Context) {
    appContainer.debugLogRepository.clear()
    Toast.makeText(context, "デバッグログを削除しました", Toast.LENGTH_SHORT).show()
}
