/*
 * Assigns a source's board to a group through groupRef, with its assignment time.
 */
package jp.zalvavo.core.backup

internal data class BackupGroupBoard(
    val source: String,
    val boardId: String,
    val groupRef: String,
    val sourceUrl: String,
    val assignedAt: Long,
)
