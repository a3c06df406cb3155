/*
 * A backup group identified by ref, with a name and sortOrder.
 */
package jp.zalvavo.core.backup

internal data class BackupGroup(
    val ref: String,
    val name: String,
    val sortOrder: Int,
)
