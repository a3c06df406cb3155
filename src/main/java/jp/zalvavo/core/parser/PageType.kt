/*
 * Lists the page kinds a classifier returns; UNKNOWN covers pages matching none.
 */
package jp.zalvavo.core.parser

enum class PageType {
    AREA,
    CATEGORY,
    BOARD_LIST,
    THREAD_LIST,
    THREAD_DETAIL,
    SINGLE_RESPONSE,
    UNKNOWN
}
