package jp.zalvavo.core.repository

internal data class BoardMoveRoute(
    val key: Long,
    val boardRouteKey: Long,
    val url: String,
)
