/*
 * Stores a thread's reader position as a response number, with its update time.
 */
package jp.zalvavo.core.backup

internal data class BackupReaderPosition(
    val threadId: String,
    val responseNo: Int,
    val updatedAt: Long,
)
