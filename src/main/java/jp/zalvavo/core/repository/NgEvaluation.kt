/*
 * Runs a caller's block with the NG regex hits for one thread, retrying until the rules and stored
 * bodies it used are still current. withPrepared first tries one transaction that skips matching
 * when no regex patterns are active. Otherwise it takes compiled rules from a version-keyed cache,
 * matches on Dispatchers.Default outside any transaction, then rechecks the version and bodies in
 * a second transaction before calling block. The cache field is shared across calls and guarded by
 * compileLock.
 */
package jp.zalvavo.core.repository

import androidx.room.withTransaction
import jp.zalvavo.core.database.v2.NgResponseBody
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.ng.NgRegexRules
import jp.zalvavo.core.parser.ExtractedResponse
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class NgEvaluation(
    private val database: V2Database,
    private val beforeCommit: suspend () -> Unit = {},
) {
    suspend fun <T> withPrepared(
        threadId: String,
        fetched: List<ExtractedResponse> = emptyList(),
        block: suspend (PreparedNgEvaluation) -> T,
    ): T {
        // Retries until the NG version and stored bodies are unchanged at commit time.
        while (true) {
            coroutineContext.ensureActive()
            // Without active regex patterns the block runs directly with no hits.
            val simple: Complete<T>? = database.withTransaction {
                database.ngWordDao().ensureSettings()
                if (database.ngWordDao().countActiveRegexPatterns() != 0) return@withTransaction null
                val version = database.ngWordDao().getCurrentVersion() ?: 0L
                // Complete wraps the result so that a block returning null is not mistaken for the
                // null meaning "regex matching needed".
                Complete(block(PreparedNgEvaluation(version, emptyList())))
            }
            if (simple != null) return simple.value

            val compiledState = compiled()
            // With no compiled rules, base stays null, so no bodies are read, there are no hits,
            // and the body recheck before commit is skipped.
            val base = if (compiledState.rules.isEmpty) null else database.threadDao().getNgResponseBodies(threadId)
            val hits: List<Int> = if (base == null) {
                emptyList()
            } else { withContext(Dispatchers.Default) {
            val context = coroutineContext
            val checkActive: () -> Unit = { context.ensureActive() }
            val fetchedNos = fetched.map { it.responseNo }.toHashSet()
            // Fetched responses replace stored ones with the same number; for example, stored
            // 1,2,3 and fetched 3,4 give stored 1,2 plus fetched 3,4.
            val merged = base.filterNot { it.responseNo in fetchedNos } +
                fetched.map { NgResponseBody(it.responseNo, it.bodyRaw, it.isDeleted) }
            merged.mapNotNull { m ->
                context.ensureActive()
                // Deleted responses never count as hits.
                if (!m.isDeleted && compiledState.rules.matches(m.bodyNormalized, checkActive)) m.responseNo else null
            } }
            }
            // beforeCommit runs after matching and before the verifying transaction.
            beforeCommit()
            try {
                return database.withTransaction {
                    // Throwing Changed rolls the transaction back without running block, and the
                    // catch below restarts the loop.
                    if (database.ngWordDao().getCurrentVersion() != compiledState.version) throw Changed()
                    if (base != null && database.threadDao().getNgResponseBodies(threadId) != base) throw Changed()
                    block(PreparedNgEvaluation(compiledState.version, hits))
                }
            } catch (_: Changed) {
                continue
            }
        }
    }

    private data class Compiled(
        val version: Long,
        val rules: NgRegexRules,
    )

    private var cached: Compiled? = null
    private val compileLock = Mutex()

    // Patterns are read only when the cached version differs, so requireNotNull holds on a cache
    // miss, and the lock keeps concurrent callers from compiling the same version twice.
    private suspend fun compiled(): Compiled = compileLock.withLock {
        val snapshot = database.withTransaction {
            database.ngWordDao().ensureSettings()
            val version = database.ngWordDao().getCurrentVersion() ?: 0L
            val patterns = if (cached?.version == version) null
                else database.ngWordDao().getActiveRegexPatterns()
            version to patterns
        }
        cached?.takeIf { o -> o.version == snapshot.first } ?: withContext(Dispatchers.Default) {
            val newVal = Compiled(snapshot.first, NgRegexRules.compile(requireNotNull(snapshot.second)))
            cached = newVal
            newVal
        }
    }

    private class Changed : RuntimeException()
    private data class Complete<T>(val value: T)
}
