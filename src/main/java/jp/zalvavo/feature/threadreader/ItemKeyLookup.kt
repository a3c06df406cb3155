/*
 * Turns a per-item key function into a lookup by index over a fixed list.
 */
package jp.zalvavo.feature.threadreader

internal class ItemKeyLookup(private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
