/*
 * Maps a list index to a content type: it reads the group at that index, then always returns null.
 */
package jp.zalvavo.feature.favorites

import jp.zalvavo.core.database.v2.V2FavoriteGroupSummaryRow

class GroupListContentTypeLambda(private val items: List<V2FavoriteGroupSummaryRow>): Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
