/*
 * Search targets, each giving a label, the value sent as sch, and an endpoint name.
 */
package jp.zalvavo.core.model

enum class SearchTarget(val label: String, val formValue: String, val endpoint: String) {
    Thread("スレ", "thr_sch", "sch_thr_thread"),
    Response("レス", "res_sch", "sch_thr_res"),
}
