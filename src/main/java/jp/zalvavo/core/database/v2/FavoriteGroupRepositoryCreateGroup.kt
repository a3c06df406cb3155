/*
 * Trims the name, rejects it if it is empty or if MAX_GROUPS groups already exist, then inserts
 * the group one past the highest sortOrder.
 */
package jp.zalvavo.core.database.v2

suspend fun FavoriteGroupRepository.createGroup(name: String): CreateFavoriteGroupResult {
    val normalized = name.trim()
    if (normalized.isEmpty()) return CreateFavoriteGroupResult.InvalidName
    if (dao.countGroups() >= FavoriteGroupConstraints.MAX_GROUPS) {
        return CreateFavoriteGroupResult.GroupLimitReached
    }

    // A single timestamp is used for both fields, so createdAt equals updatedAt on creation.
    val now = nowProvider()
    val entity = V2FavoriteThreadGroupEntity(
        name = normalized,
        sortOrder = dao.maxSortOrder() + 1,
        createdAt = now,
        updatedAt = now
    )
    val key = dao.insertGroup(entity)
    return CreateFavoriteGroupResult.Created(groupKey = key, name = normalized)
}
