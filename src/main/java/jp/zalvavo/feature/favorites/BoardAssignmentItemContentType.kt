package jp.zalvavo.feature.favorites

import jp.zalvavo.core.database.v2.V2FavoriteBoardAssignmentRow

private class BoardAssignmentItemContentType(
    private val items: List<V2FavoriteBoardAssignmentRow>,
) : (Int) -> Any? {
    // All rows share the default content type.
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range index, although the row does not affect the
        // type.
        items[index]
        return null
    }
}
