/*
 * Links a thread to its previous and next threads; all six fields default to null when a neighbour
 * is absent.
 */
package jp.zalvavo.core.parser

data class ExtractedThreadRelation(
    val previousThreadId: String? = null,
    val previousThreadTitle: String? = null,
    val previousThreadUrl: String? = null,
    val nextThreadId: String? = null,
    val nextThreadTitle: String? = null,
    val nextThreadUrl: String? = null
)
