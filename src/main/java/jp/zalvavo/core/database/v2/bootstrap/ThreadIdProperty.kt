/*
 * Wraps LegacyThread.threadId as a property reference object taking one receiver.
 */
package jp.zalvavo.core.database.v2.bootstrap

import kotlin.jvm.internal.PropertyReference1Impl

/** Property reference to [LegacyThread.threadId]. */
private object ThreadIdProperty : PropertyReference1Impl(
    LegacyThread::class.java,
    "threadId",
    "getThreadId()Ljava/lang/String;",
    0,
) {
    /**
     * A receiver that is not a LegacyThread, null included, fails the cast and throws.
     */
    override fun get(receiver: Any?): Any = (receiver as LegacyThread).threadId
}
