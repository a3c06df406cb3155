/*
 * Holds a thread id, a snapshot from before the move, and destination routes.
 */
package jp.zalvavo.core.repository

import jp.zalvavo.core.database.v2.SourceRoute

data class VerifiedBoardMove(
    val threadId: String,
    val before: BoardMoveSnapshot,
    val destinations: List<SourceRoute>
)
