/*
 * Turns each emitted page index into that group's key for onGroupSelected, and drops any index
 * outside groups instead of throwing.
 */
package jp.zalvavo.feature.favorites

import kotlinx.coroutines.flow.FlowCollector

internal class GroupPageSelectCollector(
    private val groups: List<FavoriteGroupUi>,
    private val onGroupSelected: (Long) -> Unit,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        groups.getOrNull(value)?.key?.let(onGroupSelected)
    }
}
