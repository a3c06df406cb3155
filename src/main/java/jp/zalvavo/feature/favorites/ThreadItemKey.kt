/*
 * Builds the lazy-list item key from the index and its thread.
 */
package jp.zalvavo.feature.favorites

class ThreadItemKey(
    private val key: (Int, FavoriteThreadUi) -> Any,
    private val items: List<FavoriteThreadUi>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
