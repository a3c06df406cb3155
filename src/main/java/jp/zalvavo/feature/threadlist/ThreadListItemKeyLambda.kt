/*
 * Turns a key function of index and row into an index-only lambda by looking up the row in items.
 */
package jp.zalvavo.feature.threadlist

import jp.zalvavo.core.database.ThreadRow

internal class ThreadListItemKeyLambda(
    private val key: (Int, ThreadRow) -> Any,
    private val items: List<ThreadRow>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
