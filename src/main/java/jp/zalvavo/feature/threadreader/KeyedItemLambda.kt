/*
 * Turns a per-item key function into a key lookup by list index.
 */
package jp.zalvavo.feature.threadreader

private class KeyedItemLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
