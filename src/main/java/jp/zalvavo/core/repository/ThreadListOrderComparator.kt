package jp.zalvavo.core.repository

import jp.zalvavo.core.database.ThreadEntity

internal class ThreadListOrderComparator : Comparator<ThreadEntity> {
    override fun compare(o1: ThreadEntity, o2: ThreadEntity): Int {
        // A null order maps to Int.MAX_VALUE, so unordered threads sort last.
        // Threads without a list order sort after ordered ones. They compare equal to each other
        // and to Int.MAX_VALUE.
        val a = o1.threadListOrder ?: Int.MAX_VALUE
        val b = o2.threadListOrder ?: Int.MAX_VALUE
        return compareValues(a, b)
    }
}
