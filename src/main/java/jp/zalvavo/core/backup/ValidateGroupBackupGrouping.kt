/*
 * Groups threads by the groupRef of their board's BackupGroupBoard assignment, for use with
 * Kotlin's Grouping operations such as eachCount.
 */
package jp.zalvavo.core.backup

import jp.zalvavo.core.database.ThreadEntity

import kotlin.collections.Grouping

internal class ValidateGroupBackupGrouping(
    private val source: Iterable<ThreadEntity>,
    private val assignments: Map<String, BackupGroupBoard>,
) : Grouping<ThreadEntity, Any> {
    override fun sourceIterator(): Iterator<ThreadEntity> = source.iterator()
    /**
     * getValue throws NoSuchElementException when a thread's boardId has no assignment.
     */
    override fun keyOf(element: ThreadEntity): Any = assignments.getValue(element.boardId).groupRef
}
