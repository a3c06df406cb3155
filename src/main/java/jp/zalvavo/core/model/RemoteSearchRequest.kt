/*
 * Checks a search route and options when constructed, then turns them into ordered form fields.
 */
package jp.zalvavo.core.model

import jp.zalvavo.core.database.v2.SourceRoute

data class RemoteSearchRequest(
    val route: SourceRoute,
    val options: RemoteSearchOptions,
) {
    init {
        require(options.query.isNotBlank())
        require(route.categoryId != null && route.boardId != null)
        // Area code "13" cannot be paired with a domestic route, because a domestic route sends
        // ctrid empty.
        require(!(route.acode == "13" && route.isDomestic)) { "海外検索には国の指定が必要です" }
    }

    /**
     * linkedMapOf keeps the fields in the order listed. The query is trimmed, and init already
     * guarantees that the category and board are non-null.
     */
    fun formFields(): Map<String, String> =
        linkedMapOf(
            "acode" to route.acode,
            "ctrid" to if (route.isDomestic) "" else route.ctrid,
            "ctgid" to requireNotNull(route.categoryId),
            "bid" to requireNotNull(route.boardId),
            "tid" to "",
            "sch" to options.target.formValue,
            "sch_range" to options.scope.formValue,
            "word" to options.query.trim(),
        )
}
