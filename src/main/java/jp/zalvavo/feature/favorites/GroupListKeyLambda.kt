/*
 * Builds each list key by passing the index and the group at that index to the supplied key
 * function.
 */
package jp.zalvavo.feature.favorites

import jp.zalvavo.core.database.v2.V2FavoriteGroupSummaryRow

class GroupListKeyLambda(private val key: (Int, V2FavoriteGroupSummaryRow) -> Any, private val items: List<V2FavoriteGroupSummaryRow>): Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
