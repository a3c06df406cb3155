package jp.zalvavo.core.repository

import jp.zalvavo.core.database.ResponseAnchorRow
import jp.zalvavo.core.database.ResponseRow

class ThreadRepository(
    private val threadApi: ThreadApi,
    private val threadParser: ThreadParser,
    private val agedatParser: AgedatParser,
    private val agedatApi: AgedatApi,
    private val mainThreadSubjectApi: MainThreadSubjectApi,
    private val localDataDao: LocalDataDao,
    private val already2chCacheApi: Already2chCacheApi = Already2chCacheApi(),
    private val otherBbsSnapshotApi: OtherBbsSnapshotApi = OtherBbsSnapshotApi()
) {
    data class ReaderThreadIdentity(
        val threadId: String?,
        val threadRouteKey: Long?
    )

    /**
     * Order values rank the priorities explicitly: Latest is 0, OnAppear 1, Background 2.
     */
    internal enum class ResponseFetchPriority(val order: Int) {
        Latest(order = 0),
        OnAppear(order = 1),
        Background(order = 2)
    }

    data class CachedThreadSnapshot(
        val responseRows: List<ResponseRow>,
        val anchorRows: List<ResponseAnchorRow>,
        val responseCount: Int,
        val knownTotalResponses: Int?,
        val isFullFetched: Boolean,
        val canFreezeAtEnd: Boolean,
        val lastViewedResponseNo: Int? = null
    )

    internal data class ReaderPageResult(
        val threadId: String,
        val inserted: Int = 0
    )

    internal data class FavoriteBoardRefreshOutcome(
        val boardId: String,
        val boardName: String,
        val inserted: Int,
        val failureMessage: String?
    ) {
        /**
         * Success depends only on failureMessage being null, so a failed board must carry a
         * non-null message to count as a failure.
         */
        val isSuccess: Boolean
            get() = failureMessage == null
    }

    data class FavoriteRefreshBoardFailure(
        val boardId: String,
        val boardName: String,
        val message: String?
    )

    data class FavoriteRefreshProgress(
        val totalBoards: Int,
        val checkedBoards: Int,
        val failedBoards: Int
    ) {
        /**
         * Returns 0 when there are no boards, because 0f / 0f would give NaN. For example, 3
         * checked of 4 boards gives 0.75.
         */
        val fraction: Float
            get() = if (totalBoards > 0) checkedBoards.toFloat() / totalBoards.toFloat() else 0f
    }

    data class FavoriteRefreshResult(
        val boardCount: Int,
        val refreshedBoardCount: Int,
        val failedBoards: List<FavoriteRefreshBoardFailure>,
        val inserted: Int
    ) {
        /**
         * Derived only from failedBoards, independent of boardCount or refreshedBoardCount.
         */
        val hasFailures: Boolean
            get() = failedBoards.isNotEmpty()
    }

    private companion object
}
