/*
 * Turns an index into a list key by passing the index and its hit to key.
 */
package jp.zalvavo.feature.threadlist

import jp.zalvavo.core.model.RemoteSearchHit

class RemoteSearchItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<RemoteSearchHit>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
