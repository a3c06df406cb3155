package jp.zalvavo.core.repository

import jp.zalvavo.core.database.ThreadEntity

class ThreadListOrderComparator : Comparator<ThreadEntity> {
    override fun compare(left: ThreadEntity, right: ThreadEntity): Int {
        // Threads without a list order sort after ordered ones. They compare equal to each other
        // and to Int.MAX_VALUE.
        val leftOrder = left.threadListOrder ?: Int.MAX_VALUE
        val rightOrder = right.threadListOrder ?: Int.MAX_VALUE
        return compareValues(leftOrder, rightOrder)
    }
}
