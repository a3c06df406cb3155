/*
 * Gives null as the content type for every thread row index, though an out-of-range index still
 * throws.
 */
package jp.zalvavo.feature.favorites

class ThreadItemContentType(
    private val items: List<FavoriteThreadUi>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // Board 側と同じく items[i] を読むだけで、contentType は指定しない。
        items[i]
        return null
    }
}
