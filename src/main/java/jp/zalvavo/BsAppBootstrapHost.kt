/*
 * Runs app startup as a small state machine that moves from loading to either a ready app
 * container or a failure screen. A coroutine keyed on a retry counter runs the bootstrap, reports
 * each phase back to the main thread, and then opens and checks the database on the IO dispatcher
 * before wrapping it in a container. The failure screen's buttons change the saved flag and
 * counter, which restarts that coroutine. The migration progress view keeps the display awake only
 * while a migration is under way.
 */
package jp.zalvavo

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.database.v2.bootstrap.MigrationEvaluationReset
import jp.zalvavo.core.database.v2.bootstrap.V2BootstrapOutcome
import jp.zalvavo.core.database.v2.bootstrap.V2BootstrapPhase
import jp.zalvavo.core.database.v2.bootstrap.V2BootstrapResult
import jp.zalvavo.core.designsystem.BsTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds the startup state and picks which screen to draw from it; a Ready container is closed both
 * before a rerun and when this composable leaves composition.
 */
@Composable
internal fun BsAppBootstrapHost() {
    val context = LocalContext.current.applicationContext
    // Only this counter and the flag below are saved across recreation, so a recreated host starts
    // again at Loading and reruns the bootstrap with the last saved counter and flag.
    var retryEpoch by rememberSaveable { mutableIntStateOf(0) }
    var continueWithExistingData by rememberSaveable { mutableStateOf(false) }
    var state by remember { mutableStateOf<AppStartupState>(AppStartupState.Loading(V2BootstrapPhase.Inspecting)) }

    // Every change to retryEpoch cancels this block and starts it again, so each button press
    // gives one fresh bootstrap attempt.
    LaunchedEffect(retryEpoch) {
        // The previous container is closed before state is replaced, so a rerun leaves no database
        // open from an earlier Ready state.
        val previous = state as? AppStartupState.Ready
        previous?.container?.close()
        state = AppStartupState.Loading(V2BootstrapPhase.Inspecting)

        val result = MigrationEvaluationReset(context, currentVersionCode(context))
            .bootstrap(continueWithExistingData) { phase ->
                withContext(Dispatchers.Main.immediate) {
                    // The migrating flag is carried over from the current Loading state, so once
                    // it has turned on, later phases keep it on.
                    val currentlyMigrating = (state as? AppStartupState.Loading)?.isMigrating == true
                    state = AppStartupState.Loading(
                        phase = phase,
                        isMigrating = shouldShowMigrationProgress(currentlyMigrating, phase),
                    )
                }
            }

        when (result) {
            is V2BootstrapResult.Failed -> state = AppStartupState.Failed(result)
            is V2BootstrapResult.Ready -> {
                runCatching {
                    withContext(Dispatchers.IO) {
                        // The database is opened and read on the IO dispatcher; only the finished
                        // object returns to the main thread.
                        val database = V2Database.buildExisting(context)
                        // Open the database and verify the reported row counts; close it on any failure.
                        runCatching {
                            database.openHelper.writableDatabase
                            // When the report has no counts there is nothing to compare, so the
                            // opened database is returned without checks.
                            val expected = result.report.counts ?: return@runCatching database
                            // A count mismatch makes check throw an IllegalStateException; the
                            // block below closes the database, and the outer runCatching turns the
                            // error into a Failed state. For example, 120 stored areas against an
                            // expected 119 fails here.
                            check(database.catalogDao().totalAreaCount().toLong() == expected.areas)
                            check(database.threadDao().threadCount().toLong() == expected.threads)
                            database
                        }.getOrElse { error ->
                            database.close()
                            throw error
                        }
                    }
                }.onSuccess { database ->
                    state = AppStartupState.Ready(
                        BsAppContainer(
                            context = context,
                            database = database,
                            result.report.outcome == V2BootstrapOutcome.Migrated,
                        ),
                    )
                }.onFailure { error ->
                    val summary = "${error::class.java.simpleName}: ${error.message.orEmpty()}"
                    // The failure is built from a fixed message, the exception class name and
                    // message, whether a file exists at that database path, and true.
                    state =
                        AppStartupState.Failed(
                            V2BootstrapResult.Failed(
                                "v2 DBの通常画面用Repositoryを開始できませんでした",
                                summary,
                                context.getDatabasePath("bs-viewer-v9.db").isFile,
                                true,
                            ),
                        )
                }
            }
        }
    }

    // Closes whatever container is Ready when the host is disposed; the state is read at that
    // moment, not when the effect started.
    DisposableEffect(Unit) {
        onDispose { (state as? AppStartupState.Ready)?.container?.close() }
    }

    when (val current = state) {
        is AppStartupState.Loading -> BsTheme { StartupProgress(current.phase, current.isMigrating) }
        is AppStartupState.Failed ->
            BsTheme {
                // Both buttons bump the counter, and they differ only in the flag passed to the
                // next bootstrap run.
                StartupFailure(
                    failed = current.failure,
                    onRetry = {
                        continueWithExistingData = false
                        retryEpoch += 1
                    },
                    onContinueWithExistingData = {
                        continueWithExistingData = true
                        retryEpoch += 1
                    },
                )
            }
        is AppStartupState.Ready -> BsApp(current.container)
    }
}

@Composable
internal fun StartupProgress(
    phase: V2BootstrapPhase,
    isMigrating: Boolean,
) {
    val view = LocalView.current
    // Keep the screen awake while migrating and restore the previous setting afterwards.
    DisposableEffect(view, isMigrating) {
        // The earlier keepScreenOn value is captured so it can be put back when this effect is
        // disposed.
        val previous = view.keepScreenOn
        if (isMigrating) view.keepScreenOn = true
        // Restores the value only when this effect set it. If isMigrating turns from false to
        // true, the old effect's disposal does nothing and the new effect sets the screen on.
        onDispose { if (isMigrating) view.keepScreenOn = previous }
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The title, body text and closing note all switch on isMigrating, while the phase
            // label below is always shown.
            Text(if (isMigrating) "データを変換しています" else "起動しています", style = MaterialTheme.typography.headlineMedium, textAlign = TextAlign.Center)
            Spacer(Modifier.height(12.dp))
            Text(
                if (isMigrating) "これまでのデータを新しい保存形式へ移しています"
                else "アプリのデータを確認しています",
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(32.dp))
            LinearProgressIndicator(modifier = Modifier.widthIn(max = 480.dp).fillMaxWidth())
            Spacer(Modifier.height(16.dp))
            Text(phase.label, style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.primary, textAlign = TextAlign.Center)
            Spacer(Modifier.height(12.dp))
            Text(
                if (isMigrating) "この画面を表示している間は自動消灯しません。完了後、自動的に通常画面を開きます"
                else "完了後、自動的に通常画面を開きます",
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
private fun StartupFailure(
    failed: V2BootstrapResult.Failed,
    onRetry: () -> Unit,
    onContinueWithExistingData: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center) {
        Text("DBを切り替えられませんでした", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))
        Text(failed.userMessage, style = MaterialTheme.typography.bodyLarge)
        Spacer(Modifier.height(8.dp))
        Text(
            if (failed.legacyDatabasePreserved) "旧DBは保持されています" else "移行元の旧DBが見つかりません",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(24.dp))
        // The option to open with existing data is shown only when the failure allows it.
        if (failed.canContinueWithExistingData) {
            Text(
                "再移行はまだ開始していません。既存データを検証して通常画面を開くこともできます。",
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(12.dp))
            Button(onClick = onContinueWithExistingData, modifier = Modifier.fillMaxWidth()) { Text("既存データを確認して開く") }
            Spacer(Modifier.height(12.dp))
        }
        // The retry button is shown only for retryable failures; a failure with neither option
        // shows text only.
        if (failed.retryable) {
            Button(onClick = onRetry, modifier = Modifier.fillMaxWidth()) { Text("再試行") }
        }
    }
}

/**
 * longVersionCode may hold a major version in its upper 32 bits, and toInt keeps only the lower 32
 * bits.
 */
private fun currentVersionCode(context: Context): Int {
    @Suppress("DEPRECATION")
    return context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toInt()
}

/**
 * Migration display becomes true at the CheckingStorage phase and never turns off again during one
 * run. For example, false with CheckingStorage gives true, then true with any later phase stays
 * true.
 */
internal fun shouldShowMigrationProgress(
    wasMigrating: Boolean,
    phase: V2BootstrapPhase,
): Boolean = wasMigrating || phase == V2BootstrapPhase.CheckingStorage
