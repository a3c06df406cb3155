package jp.zalvavo.feature.favorites

// index と要素から key 関数で LazyList の item key を求める。
class BoardItemKey(
    private val key: (Int, FavoriteBoardUi) -> Any,
    private val items: List<FavoriteBoardUi>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
