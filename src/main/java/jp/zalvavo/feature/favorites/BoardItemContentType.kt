/*
 * Gives null as the content type for every board row index, though an out-of-range index still
 * throws.
 */
package jp.zalvavo.feature.favorites

class BoardItemContentType(
    private val items: List<FavoriteBoardUi>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // items[i] を読むだけで、contentType は指定しない。
        items[i]
        return null
    }
}
