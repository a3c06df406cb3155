/*
 * Requests a migration evaluation reset tagged with the installed version code, then closes the
 * activity's task stack and kills the process.
 */
package jp.zalvavo

import android.app.Activity
import android.content.Context
import android.os.Process
import jp.zalvavo.core.database.v2.bootstrap.MigrationEvaluationReset
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

suspend fun restartAfterMigrationReset(
    activity: Activity?,
    context: Context,
) {
    // A null activity throws IllegalStateException before any reset is requested.
    val resolvedActivity = checkNotNull(activity) {
        "アプリを終了できないため、再移行を予約しません"
    }
    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
    val appVersionCode = packageInfo.longVersionCode.toInt()

    // NonCancellable keeps the request, finish and kill running even if the caller is cancelled.
    withContext(NonCancellable) {
        MigrationEvaluationReset(
            context,
            appVersionCode,
        ).request()
        resolvedActivity.finishAffinity()
        Process.killProcess(Process.myPid())
    }
}
