/*
 * Records a migration re-evaluation request, then closes every activity of the task and kills the
 * process.
 */
package jp.zalvavo

import android.app.Activity
import android.content.Context
import android.os.Process
import jp.zalvavo.core.database.v2.bootstrap.MigrationEvaluationReset
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * 再評価依頼を済ませてからActivityを閉じ、プロセスを終了する。
 * 依頼と終了処理はキャンセルされないよう NonCancellable で実行する。
 */
internal suspend fun restartAfterMigration(activity: Activity?, context: Context) {
    // Throws before any request is recorded when there is no activity to finish.
    val hostActivity = activity ?: error("アプリを終了できないため、再移行を予約しません")
    // The long version code is narrowed to Int for the reset request.
    val currentVersionCode = context.packageManager
        .getPackageInfo(context.packageName, 0).longVersionCode.toInt()
    withContext(NonCancellable) {
        MigrationEvaluationReset(context, currentVersionCode).request()
        hostActivity.finishAffinity()
        Process.killProcess(Process.myPid())
    }
}
