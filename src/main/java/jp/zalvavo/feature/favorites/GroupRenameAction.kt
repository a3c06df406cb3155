/*
 * Binds one group to a rename callback so a click handler with no arguments can pass it on.
 */
package jp.zalvavo.feature.favorites

import jp.zalvavo.core.database.v2.V2FavoriteGroupSummaryRow

private class GroupRenameAction(
    private val onRename: (V2FavoriteGroupSummaryRow) -> Unit,
    private val group: V2FavoriteGroupSummaryRow,
) : () -> Unit {
    override fun invoke() {
        onRename(group)
    }
}
