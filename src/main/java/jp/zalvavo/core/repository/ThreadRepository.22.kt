package jp.zalvavo.core.repository

import java.util.PriorityQueue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ThreadRepository(
    private val boardRepository: BoardRepository,
    private val responseStore: ResponseStore,
    private val draftStylePreferences: DraftStylePreferences = InMemoryDraftStylePreferences(),
    private val identityStore: ActiveThreadIdentityStore = InMemoryActiveThreadIdentityStore(),
) {
    init {
        // Only this store type is given the identity source.
        if (responseStore is FeatureDatabaseResponseStore) {
            responseStore.useActiveThreadIdentitySource(identityStore)
        }
    }

    /**
     * Lower order is served first: Latest, then OnAppear, then Background.
     */
    private enum class ResponseFetchPriority(
        val order: Int,
    ) {
        Latest(0),
        OnAppear(1),
        Background(2),
    }

    // Runs one fetch block at a time, picking the waiting caller with the lowest priority order,
    // then the earliest arrival.
    private class ResponseFetchQueue {
        private val mutex = Mutex()
        private val waiters =
            PriorityQueue<ResponseFetchWaiter>(
                compareBy<ResponseFetchWaiter> { it.priority.order }.thenBy { it.sequence },
            )
        private var nextSequence: Long = 0
        private var running = false

        suspend fun <T> run(
            priority: ResponseFetchPriority,
            block: suspend () -> T,
        ): T {
            val waiter: ResponseFetchWaiter
            mutex.withLock {
                // The sequence breaks ties, so callers of equal priority run in arrival order.
                waiter = ResponseFetchWaiter(priority = priority, sequence = nextSequence++)
                waiters.add(waiter)
                // While a block runs, its finally dispatches the next waiter, so only an idle
                // queue dispatches here.
                if (!running) {
                    dispatchNextLocked()
                }
            }
            try {
                waiter.gate.await()
            } catch (cancelError: CancellationException) {
                // If the slot was already handed to this waiter, pass it on to the next one.
                mutex.withLock {
                    // A failed remove means dispatch already polled this waiter, so its completed
                    // gate marks a slot no other path will release.
                    if (!waiters.remove(waiter) && waiter.gate.isCompleted && running) {
                        running = false
                        dispatchNextLocked()
                    }
                }
                throw cancelError
            }
            try {
                return block()
            } finally {
                // Runs even when block throws or is cancelled, so the slot always passes to the
                // next waiter.
                mutex.withLock {
                    running = false
                    dispatchNextLocked()
                }
            }
        }

        /**
         * Caller must hold mutex. With no waiters, running stays false after a release.
         */
        private fun dispatchNextLocked() {
            val next = waiters.poll() ?: return
            running = true
            next.gate.complete(Unit)
        }
    }

    private data class ResponseFetchSnapshot(
        val knownTotal: Int,
        val loadedCount: Int,
        val minLoadedNo: Int?,
        val maxLoadedNo: Int?,
        val contiguousHeadLast: Int,
        val contiguousTailFirst: Int,
    ) {
        fun toDebugFields(): Map<String, Any?> =
            mapOf(
                "knownTotal" to knownTotal,
                "loadedCount" to loadedCount,
                "minLoadedNo" to minLoadedNo,
                "maxLoadedNo" to maxLoadedNo,
                "contiguousHeadLast" to contiguousHeadLast,
                "contiguousTailFirst" to contiguousTailFirst,
            )
    }

    private data class ResponseFetchWaiter(
        val priority: ResponseFetchPriority,
        val sequence: Long,
        val gate: CompletableDeferred<Unit> = CompletableDeferred(),
    )

}
