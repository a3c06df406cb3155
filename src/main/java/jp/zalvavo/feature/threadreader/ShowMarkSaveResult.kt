/*
 * Suspends until a mark write completes, then shows a long toast only when its Result is a
 * failure.
 */
package jp.zalvavo.feature.threadreader

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.Deferred

/**
 * マーク保存の完了を待ち、失敗した場合はトーストを表示する。
 */
public suspend fun showMarkSaveResult(
    write: Deferred<Result<Unit>>,
    context: Context,
) {
    // A cancelled Deferred throws here instead.
    if (write.await().isFailure) {
        Toast
            .makeText(context, "マークを保存できませんでした。再度お試しください。", Toast.LENGTH_LONG)
            .show()
    }
}
