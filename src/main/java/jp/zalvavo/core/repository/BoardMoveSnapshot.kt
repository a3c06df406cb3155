/*
 * Bundles thread and board keys, a board id and route entries.
 */
package jp.zalvavo.core.repository

data class BoardMoveSnapshot(
    val threadKey: Long,
    val boardKey: Long,
    val boardId: String,
    val routes: List<BoardMoveRoute>,
)
