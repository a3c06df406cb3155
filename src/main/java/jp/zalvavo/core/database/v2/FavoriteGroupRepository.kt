/*
 * Manages favorite threads grouped into named favorite groups, with every operation running as a
 * Room transaction over one DAO. Threads are not placed in groups directly: each favorite thread
 * belongs to whichever group its board is assigned to, so adding, moving and deleting all work
 * through board assignment rows. Writes report their outcome as result values instead of throwing,
 * and they check existence, limits and capacity before any insert, update or delete. The observe
 * methods expose DAO flows unchanged, apart from trimming search queries.
 */
package jp.zalvavo.core.database.v2

import androidx.room.withTransaction
import kotlinx.coroutines.flow.Flow

/**
 * Holds no state of its own; each call reads the current rows inside its own transaction, so
 * callers need no set-up or call order.
 */
class FavoriteGroupRepository(
    internal val database: V2Database,
    internal val nowProvider: () -> Long = { System.currentTimeMillis() },
) {

    // Taken from the database on each access instead of being stored, so every method uses
    // whatever DAO the database returns at that moment.
    internal val dao: V2FavoriteGroupDao
        get() = database.favoriteGroupDao()

    fun observeGroups(): Flow<List<V2FavoriteGroupSummaryRow>> =
        dao.observeGroupSummaries()

    fun observeFavoriteThreads(groupKey: Long): Flow<List<V2FavoriteThreadRow>> =
        dao.observeFavoriteThreads(groupKey)

    fun observeAllFavoriteThreads(): Flow<List<V2FavoriteThreadRow>> =
        dao.observeFavoriteThreads(null)

    // The query is trimmed here, so "  news " and "news" match the same rows; this variant and the
    // next differ only in the onlyWithFavoriteThreads flag.
    fun observeBoardAssignments(query: String): Flow<List<V2FavoriteBoardAssignmentRow>> =
        dao.observeBoardAssignments(query.trim(), onlyWithFavoriteThreads = false)

    fun observeFavoriteThreadBoardAssignments(query: String): Flow<List<V2FavoriteBoardAssignmentRow>> =
        dao.observeBoardAssignments(query.trim(), onlyWithFavoriteThreads = true)

    suspend fun getFavoriteBoardRoutes(groupKey: Long): List<V2FavoriteGroupBoardRouteRow> =
        dao.getFavoriteBoardRoutes(groupKey)

    // Trims before validating, so surrounding spaces neither fail validation nor make a distinct
    // name. The limit is checked before the duplicate check, so at the limit a duplicate name
    // reports GroupLimitReached. Counting, looking up and inserting share one transaction.
    suspend fun createGroup(name: String): CreateFavoriteGroupResult = database.withTransaction {
        val trimmed = name.trim()
        when (val nameValidation = FavoriteGroupConstraints.validateGroupName(trimmed)) {
            is FavoriteGroupNameValidation.Invalid ->
                return@withTransaction CreateFavoriteGroupResult.InvalidName
            FavoriteGroupNameValidation.Valid -> Unit
        }
        if (dao.countGroups() >= FavoriteGroupConstraints.MAX_GROUPS) {
            return@withTransaction CreateFavoriteGroupResult.GroupLimitReached
        }
        if (dao.findGroupByName(trimmed) != null) {
            return@withTransaction CreateFavoriteGroupResult.DuplicateName(trimmed)
        }

        val now = nowProvider()
        // Created carries the value returned by insertGroup and the trimmed name; sortOrder places
        // the new group after the current maximum, for example 3 gives 4.
        CreateFavoriteGroupResult.Created(
            dao.insertGroup(
                V2FavoriteThreadGroupEntity(
                    name = trimmed,
                    sortOrder = dao.maxSortOrder() + 1,
                    createdAt = now,
                    updatedAt = now,
                ),
            ),
            trimmed,
        )
    }

    // Checks run in this order: name, existence, no change, duplicate.
    suspend fun renameGroup(groupKey: Long, name: String): RenameFavoriteGroupResult = database.withTransaction {
        val trimmed = name.trim()
        when (val nameValidation = FavoriteGroupConstraints.validateGroupName(trimmed)) {
            is FavoriteGroupNameValidation.Invalid ->
                return@withTransaction RenameFavoriteGroupResult.InvalidName
            FavoriteGroupNameValidation.Valid -> Unit
        }
        val group = dao.getGroup(groupKey)
            ?: return@withTransaction RenameFavoriteGroupResult.GroupNotFound
        // The equality test comes before the duplicate lookup, because findGroupByName would
        // otherwise find this same group and report its own name as a duplicate.
        if (group.name == trimmed) {
            return@withTransaction RenameFavoriteGroupResult.NoChange
        }
        if (dao.findGroupByName(trimmed) != null) {
            return@withTransaction RenameFavoriteGroupResult.DuplicateName(trimmed)
        }
        dao.renameGroup(group.favoriteGroupKey, trimmed, nowProvider())
        RenameFavoriteGroupResult.Renamed(group.favoriteGroupKey, trimmed)
    }

    // Resolves the thread's board from the given route, then files the favorite under the group
    // assigned to that board. If the board has no assignment, the first group with capacity is
    // used and the board is assigned to it.
    suspend fun addFavoriteThread(
        threadKey: Long,
        preferredThreadRouteKey: Long,
    ): AddFavoriteThreadResult = database.withTransaction {
        val thread = dao.getThreadRouteContext(threadKey, preferredThreadRouteKey)
            ?: return@withTransaction AddFavoriteThreadResult.InvalidThreadRoute

        val existing = dao.getFavoriteThread(threadKey)
        // An existing favorite is reported with its current group, found through its board's
        // assignment. A missing assignment or group comes back as InvariantViolation, and nothing
        // is written.
        if (existing != null) {
            val assignment = dao.getBoardAssignment(thread.boardKey)
                ?: return@withTransaction AddFavoriteThreadResult.InvariantViolation(
                    "favorite thread has no board assignment",
                )
            val group = dao.getGroup(assignment.favoriteGroupKey)
                ?: return@withTransaction AddFavoriteThreadResult.InvariantViolation(
                    "favorite thread references a missing group",
                )
            return@withTransaction AddFavoriteThreadResult.AlreadyFavorite(
                groupKey = group.favoriteGroupKey,
                groupName = group.name,
            )
        }

        val existingAssignment = dao.getBoardAssignment(thread.boardKey)
        val targetGroup = if (existingAssignment != null) {
            dao.getGroup(existingAssignment.favoriteGroupKey)
                ?: return@withTransaction AddFavoriteThreadResult.InvariantViolation(
                    "board assignment references a missing group",
                )
        } else {
            // Unassigned board: pick the first group holding fewer than 100 favorites.
            dao.findFirstGroupWithCapacity(100)
                ?: return@withTransaction AddFavoriteThreadResult.AllGroupsFull(
                    canCreateGroup = dao.countGroups() < FavoriteGroupConstraints.MAX_GROUPS,
                )
        }

        // Capacity is checked even when the board already has a group, so a board's favorites
        // cannot push its group past the limit.
        val currentGroupCount = dao.countFavoriteThreads(targetGroup.favoriteGroupKey)
        if (!FavoriteGroupConstraints.canAdd(groupFavoriteCount = currentGroupCount)) {
            return@withTransaction AddFavoriteThreadResult.GroupFull(
                groupKey = targetGroup.favoriteGroupKey,
                groupName = targetGroup.name,
                currentCount = currentGroupCount,
            )
        }

        val now = nowProvider()
        // The assignment row is written only for a board's first favorite, using the route's board
        // key as the preferred board route.
        if (existingAssignment == null) {
            dao.upsertBoardAssignment(
                V2FavoriteThreadGroupBoardEntity(
                    boardKey = thread.boardKey,
                    favoriteGroupKey = targetGroup.favoriteGroupKey,
                    preferredBoardRouteKey = thread.boardRouteKey,
                    assignedAt = now,
                ),
            )
        }
        dao.insertFavoriteThread(
            V2FavoriteThreadEntity(
                threadKey = threadKey,
                preferredThreadRouteKey = preferredThreadRouteKey,
                addedAt = now,
            ),
        )
        // boardWasAssigned is true only when this call created the board's assignment.
        AddFavoriteThreadResult.Added(
            groupKey = targetGroup.favoriteGroupKey,
            groupName = targetGroup.name,
            boardWasAssigned = existingAssignment == null,
        )
    }

    // A zero deleted-row count means the thread was not a favorite. The board assignment stays
    // even after its last favorite goes; unassignBoard removes it.
    suspend fun removeFavoriteThread(threadKey: Long): RemoveFavoriteThreadResult =
        database.withTransaction {
            if (dao.deleteFavoriteThread(threadKey) == 0) {
                RemoveFavoriteThreadResult.NotFavorite
            } else {
                RemoveFavoriteThreadResult.Removed
            }
        }

    // Adds the target thread and removes the source thread as one unit, each step governed by its
    // flag. Every step, skipped or not, appends an entry to results, so a Success always holds two
    // entries.
    suspend fun applyNextThreadFavoriteAutomation(
        sourceThreadId: String,
        targetThreadId: String,
        targetThreadRouteKey: Long,
        addTarget: Boolean,
        removeSource: Boolean,
        expectedSourceFavoriteAddedAt: Long? = null,
    ): NextThreadFavoriteAutomationResult = database.withTransaction {
        val results = mutableListOf<NextThreadFavoriteOperationResult>()

        if (addTarget) {
            // toLong throws NumberFormatException for a non-numeric id, and the exception leaves
            // withTransaction. The nested addFavoriteThread runs inside this outer transaction.
            results += when (addFavoriteThread(targetThreadId.toLong(), targetThreadRouteKey)) {
                is AddFavoriteThreadResult.Added -> {
                    NextThreadFavoriteOperationResult.AddTargetSucceeded()
                }
                is AddFavoriteThreadResult.AlreadyFavorite -> {
                    NextThreadFavoriteOperationResult.AddTargetSkipped("already favorite")
                }
                is AddFavoriteThreadResult.AllGroupsFull,
                is AddFavoriteThreadResult.GroupFull,
                -> {
                    NextThreadFavoriteOperationResult.AddTargetSkipped("favorite capacity full")
                }
                AddFavoriteThreadResult.InvalidThreadRoute -> {
                    NextThreadFavoriteOperationResult.AddTargetSkipped("target thread route is not buildable")
                }
                is AddFavoriteThreadResult.InvariantViolation -> {
                    // Only an invariant violation aborts the run; results is still empty here
                    // because the add entry has not been appended yet.
                    return@withTransaction NextThreadFavoriteAutomationResult.Failure(
                        reason = "favorite automation add target failed",
                        operationResults = results,
                    )
                }
            }
        } else {
            results += NextThreadFavoriteOperationResult.AddTargetSkipped("policy disabled")
        }

        if (removeSource) {
            // Without an expected addedAt, no delete is attempted. Returning Failure normally
            // still commits any target add made above.
            if (expectedSourceFavoriteAddedAt == null) {
                results += NextThreadFavoriteOperationResult.RemoveSourceSkipped("validated source favorite is missing")
                return@withTransaction NextThreadFavoriteAutomationResult.Failure(
                    reason = "automation source favorite validation failed",
                    operationResults = results,
                )
            }
            val deleted = dao.deleteFavoriteThreadIfAddedAtMatches(
                threadKey = sourceThreadId.toLong(),
                favoriteAddedAt = expectedSourceFavoriteAddedAt,
            )
            // Zero deleted rows counts as a skip, not a failure, so the run still returns Success.
            results += if (deleted == 0) {
                NextThreadFavoriteOperationResult.RemoveSourceSkipped("source favorite changed or was already removed")
            } else {
                NextThreadFavoriteOperationResult.RemoveSourceSucceeded()
            }
        } else {
            results += NextThreadFavoriteOperationResult.RemoveSourceSkipped("policy disabled")
        }

        NextThreadFavoriteAutomationResult.Success(results)
    }

    // Moves a board, and with it all of its favorite threads, to another group.
    suspend fun assignBoard(
        boardKey: Long,
        targetGroupKey: Long,
        preferredBoardRouteKey: Long,
    ): AssignBoardResult = database.withTransaction {
        val targetGroup = dao.getGroup(targetGroupKey)
            ?: return@withTransaction AssignBoardResult.GroupNotFound
        dao.getBoardRouteContext(boardKey, preferredBoardRouteKey)
            ?: return@withTransaction AssignBoardResult.InvalidBoardRoute

        val existing = dao.getBoardAssignment(boardKey)
        // The safe call makes an unassigned board yield null, which never equals the target key,
        // so it goes on to be assigned.
        if (existing?.favoriteGroupKey == targetGroupKey) {
            return@withTransaction AssignBoardResult.Unchanged(targetGroupKey)
        }

        // The capacity check receives the target group's current total and the number of the
        // board's favorites that would move with it.
        val targetGroupCount = dao.countFavoriteThreads(targetGroupKey)
        val boardFavoriteCount = dao.countFavoriteThreadsForBoard(boardKey)
        if (
            !FavoriteGroupConstraints.canAdd(
                groupFavoriteCount = targetGroupCount,
                boardFavoriteCount = boardFavoriteCount,
            )
        ) {
            return@withTransaction AssignBoardResult.TargetGroupFull(
                groupKey = targetGroupKey,
                groupName = targetGroup.name,
                targetCount = targetGroupCount,
                movingCount = boardFavoriteCount,
            )
        }

        // Upsert replaces any existing assignment, so the board's favorites follow it to the
        // target group with no per-thread updates.
        dao.upsertBoardAssignment(
            V2FavoriteThreadGroupBoardEntity(
                boardKey = boardKey,
                favoriteGroupKey = targetGroupKey,
                preferredBoardRouteKey = preferredBoardRouteKey,
                assignedAt = nowProvider(),
            ),
        )
        // movedFavoriteCount is the count taken before the move; wasPreviouslyAssigned separates a
        // move from a first assignment.
        AssignBoardResult.Assigned(
            groupKey = targetGroupKey,
            movedFavoriteCount = boardFavoriteCount,
            wasPreviouslyAssigned = existing != null,
        )
    }

    // Refuses while favorites remain, because removing the row would leave those threads without a
    // group, which validateInvariants reports.
    suspend fun unassignBoard(boardKey: Long): UnassignBoardResult = database.withTransaction {
        if (dao.getBoardAssignment(boardKey) == null) {
            return@withTransaction UnassignBoardResult.NotAssigned
        }
        val count = dao.countFavoriteThreadsForBoard(boardKey)
        if (count > 0) {
            return@withTransaction UnassignBoardResult.HasFavoriteThreads(count)
        }
        dao.deleteBoardAssignment(boardKey)
        UnassignBoardResult.Unassigned
    }

    suspend fun deleteGroup(
        groupKey: Long,
        targetGroupKey: Long? = null,
    ): DeleteFavoriteGroupResult = database.withTransaction {
        val group = dao.getGroup(groupKey)
            ?: return@withTransaction DeleteFavoriteGroupResult.GroupNotFound
        // The last remaining group cannot be deleted, which keeps the group count at one or more,
        // as validateInvariants expects.
        if (dao.countGroups() <= 1) {
            return@withTransaction DeleteFavoriteGroupResult.LastGroup
        }

        val boardCount = dao.countBoardAssignments(groupKey)
        // A group with no boards is deleted at once, even when a target is given, and reports 0
        // moved.
        if (boardCount == 0) {
            dao.deleteGroup(groupKey)
            return@withTransaction DeleteFavoriteGroupResult.Deleted(0)
        }
        // A target equal to the group being deleted is treated the same as no target.
        if (targetGroupKey == null || targetGroupKey == groupKey) {
            return@withTransaction DeleteFavoriteGroupResult.TargetGroupRequired(boardCount)
        }
        val targetGroup = dao.getGroup(targetGroupKey)
            ?: return@withTransaction DeleteFavoriteGroupResult.TargetGroupNotFound

        // Capacity is judged by moving the deleted group's whole favorite count into the target's
        // current count.
        val deletingCount = dao.countFavoriteThreads(groupKey)
        val targetCount = dao.countFavoriteThreads(targetGroupKey)
        if (
            !FavoriteGroupConstraints.canAdd(
                groupFavoriteCount = targetCount,
                boardFavoriteCount = deletingCount,
            )
        ) {
            return@withTransaction DeleteFavoriteGroupResult.TargetGroupFull(
                groupKey = targetGroupKey,
                groupName = targetGroup.name,
                targetCount = targetCount,
                movingCount = deletingCount,
            )
        }

        // Assignments are moved before the group is deleted, so no assignment ever points at a
        // missing group; Deleted carries the count that the DAO returns.
        val movedCount = dao.moveAllBoardAssignments(
            sourceGroupKey = group.favoriteGroupKey,
            targetGroupKey = targetGroup.favoriteGroupKey,
            assignedAt = nowProvider(),
        )
        dao.deleteGroup(group.favoriteGroupKey)
        DeleteFavoriteGroupResult.Deleted(movedCount)
    }

    // Reads both counts in one transaction for a consistent view. The group count is tested first,
    // so if both are wrong only InvalidGroupCount is reported; for example, 0 or 11 groups fails
    // the inclusive range 1..10.
    suspend fun validateInvariants(): FavoriteGroupInvariantResult = database.withTransaction {
        val groups = dao.countGroups()
        val uncategorized = dao.countFavoriteThreadsWithoutAssignment()
        when {
            groups !in 1..10 ->
                FavoriteGroupInvariantResult.InvalidGroupCount(groups)
            uncategorized > 0 ->
                FavoriteGroupInvariantResult.UnassignedFavoriteThreads(uncategorized)
            else -> FavoriteGroupInvariantResult.Valid
        }
    }

}
