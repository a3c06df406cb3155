/*
 * Supplies a key function that ignores its item and always returns null.
 */
package jp.zalvavo.feature.threadreader

/** どの項目に対しても null を返す既定の関数。 */
object NullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? { return null }
}
