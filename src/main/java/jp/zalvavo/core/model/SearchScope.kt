/*
 * Search scopes, each pairing a display label with the value sent as sch_range.
 */
package jp.zalvavo.core.model

enum class SearchScope(val label: String, val formValue: String) {
    Board("板内", "board"),
    Area("エリア内", "area"),
}
