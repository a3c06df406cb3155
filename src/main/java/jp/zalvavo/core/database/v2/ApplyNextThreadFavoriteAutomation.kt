/*
 * Moves or copies a favorite from a source thread to a target thread through the favorites DAO.
 * The checks run in order: requests that would change nothing, the source still being a favorite
 * with the expected timestamp, then the target being found through the given route. Each failed
 * check returns its own result. When adding, it uses the group assigned to the target's board, or
 * else the first listed group with room, recording a new board assignment in that case. Deleting
 * the source comes last.
 */
package jp.zalvavo.core.database.v2

internal suspend fun FavoriteGroupRepository.applyNextThreadFavoriteAutomation(
    sourceThreadId: String,
    targetThreadId: String,
    addTarget: Boolean,
    removeSource: Boolean,
    expectedSourceFavoriteAddedAt: Long?,
    targetThreadRouteKey: Long,
): NextThreadFavoriteAutomationResult {
    // Equal ids mean the source and target are one thread, so nothing is changed.
    if ((!addTarget && !removeSource) || sourceThreadId == targetThreadId) return NextThreadFavoriteAutomationResult.Unchanged
    val sourceThread = database.importDao().findThread("bakusai", sourceThreadId) ?: return NextThreadFavoriteAutomationResult.SourceNotFavorite
    val sourceFavorite = dao.getFavoriteThread(sourceThread.threadKey) ?: return NextThreadFavoriteAutomationResult.SourceNotFavorite
    // A differing timestamp means the stored source favorite is not the one the caller saw.
    if (expectedSourceFavoriteAddedAt != null && sourceFavorite.addedAt != expectedSourceFavoriteAddedAt) return NextThreadFavoriteAutomationResult.SourceNotFavorite
    val targetThread = database.importDao().findThread("bakusai", targetThreadId) ?: return NextThreadFavoriteAutomationResult.InvalidTargetRoute
    val targetRoute = dao.getThreadRouteContext(targetThread.threadKey, targetThreadRouteKey) ?: return NextThreadFavoriteAutomationResult.InvalidTargetRoute
    val targetFavorite = dao.getFavoriteThread(targetThread.threadKey)
    var addedTarget = false
    var removedSource = false
    var groupKey: Long? = null
    var groupName: String? = null
    var createdAssignment = false
    // An existing target favorite skips the add, leaving addedTarget false and groupKey null.
    if (addTarget && targetFavorite == null) {
        val assignment = dao.getBoardAssignment(targetRoute.boardKey)
        // With an assignment only that group is tried, so running out of room gives GroupFull;
        // otherwise every group is tried and AllGroupsFull results.
        val groups = assignment?.let { listOfNotNull(dao.getGroup(it.favoriteGroupKey)) } ?: dao.getGroups()
        val sourceBoard = dao.getThreadRouteContext(sourceThread.threadKey, sourceFavorite.preferredThreadRouteKey)?.boardKey
        // Example: a group already at the limit still takes the target when the source in that
        // group is being removed, since count + 1 - 1 equals the limit.
        val group = groups.firstOrNull { candidate ->
            // The source's slot is freed when it is removed from the same group
            val isSourceAssignedGroup = removeSource && sourceBoard != null &&
                dao.getBoardAssignment(sourceBoard)?.favoriteGroupKey == candidate.favoriteGroupKey
            // A group holds at most 100 favorite threads
            dao.countFavoriteThreads(candidate.favoriteGroupKey) + 1 - (if (isSourceAssignedGroup) 1 else 0) <= FavoriteGroupConstraints.MAX_THREADS_PER_GROUP
        } ?: return if (assignment == null) NextThreadFavoriteAutomationResult.AllGroupsFull else NextThreadFavoriteAutomationResult.GroupFull
        groupKey = group.favoriteGroupKey
        groupName = group.name
        if (assignment == null) {
            dao.upsertBoardAssignment(V2FavoriteThreadGroupBoardEntity(targetRoute.boardKey, group.favoriteGroupKey, targetRoute.boardRouteKey, nowProvider()))
            createdAssignment = true
        }
        dao.insertFavoriteThread(V2FavoriteThreadEntity(threadKey = targetThread.threadKey, preferredThreadRouteKey = targetThreadRouteKey, addedAt = nowProvider()))
        addedTarget = true
    }
    // Distinct ids could still resolve to one thread key, and deleting it would drop the target
    // just added.
    if (removeSource && sourceThread.threadKey != targetThread.threadKey) {
        // removedSource is true only when a row was actually deleted.
        removedSource = dao.deleteFavoriteThread(sourceThread.threadKey) > 0
    }
    return NextThreadFavoriteAutomationResult.Applied(addedTarget, removedSource, groupKey, groupName, createdAssignment)
}
