package jp.zalvavo.feature.threadlist

import jp.zalvavo.core.model.RemoteSearchHit

class RemoteSearchContentType(
    private val items: List<RemoteSearchHit>,
) : (Int) -> String? {
    override fun invoke(index: Int): String? {
        // Every row uses the default content type.
        items[index]
        // With null, all rows share one content type, so any row's slot can be reused for another.
        return null
    }
}
