/*
 * Trims and checks the name, confirms that the group exists, then renames it with a fresh update
 * time.
 */
package jp.zalvavo.core.database.v2

suspend fun FavoriteGroupRepository.renameGroup(name: String, groupKey: Long): RenameFavoriteGroupResult {
    val normalized = name.trim()
    if (normalized.isEmpty()) return RenameFavoriteGroupResult.InvalidName
    // The fetched row is not used; only whether it exists matters.
    dao.getGroup(groupKey) ?: return RenameFavoriteGroupResult.GroupNotFound

    val now = nowProvider()
    dao.renameGroup(groupKey, normalized, now)
    return RenameFavoriteGroupResult.Renamed(groupKey = groupKey, name = normalized)
}
