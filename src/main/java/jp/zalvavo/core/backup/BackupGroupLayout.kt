/*
 * Bundles the groups with the board assignments that reference them by groupRef.
 */
package jp.zalvavo.core.backup

internal data class BackupGroupLayout(
    val groups: List<BackupGroup>,
    val assignments: List<BackupGroupBoard>,
)
