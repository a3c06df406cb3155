/*
 * Reduces an HTML response body to compact debug data: a category label, the title and an excerpt.
 */
@file:JvmName("DebugLogRepositoryKt")

package jp.zalvavo.core.debug

/**
 * The first matching marker wins, so the order of the checks decides the label for pages that
 * contain several markers.
 */
fun classifyDebugHtml(body: String): String = when {
    body.contains("ERROR_CODE:thr_res:669") -> "thr_res_669"
    body.contains("<title>アクセスエラー｜爆サイ.com</title>") -> "access_error"
    body.contains("id=\"res_list\"") -> "thread_res"
    body.contains("id=\"thrListInner\"") -> "thread_list"
    body.contains("id=\"areaMap\"") -> "areas"
    body.contains("ctg_box") -> "areamenu"
    body.isBlank() -> "empty"
    else -> "unknown"
}

/**
 * Returns null when no title tag matches; otherwise the title is trimmed and capped at 120
 * characters.
 */
fun extractDebugTitle(body: String): String? =
    Regex("<title[^>]*>(.*?)</title>", RegexOption.IGNORE_CASE)
        .find(body)
        ?.groupValues
        ?.getOrNull(1)
        ?.trim()
        ?.take(120)

fun debugSnippet(body: String): String =
    body.replace(Regex("\\s+"), " ").trim().take(240)
