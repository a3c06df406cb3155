package jp.zalvavo.feature.threadlist

import jp.zalvavo.core.database.ThreadRow

internal class ThreadListItemContentTypeLambda(
    private val items: List<ThreadRow>,
) : (Int) -> Any? {
    // All rows share the default (null) content type; the lookup keeps the index bounds check.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
