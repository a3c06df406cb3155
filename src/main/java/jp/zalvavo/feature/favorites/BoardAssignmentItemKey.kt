/*
 * Turns a key function that takes both index and row into the index-only key lookup a lazy list
 * expects.
 */
package jp.zalvavo.feature.favorites

import jp.zalvavo.core.database.v2.V2FavoriteBoardAssignmentRow

private class BoardAssignmentItemKey(
    private val key: (Int, V2FavoriteBoardAssignmentRow) -> Any,
    private val items: List<V2FavoriteBoardAssignmentRow>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
