package jp.zalvavo.core.database

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface FavoriteDao {
    /**
     * Emits null while no state row exists for threadId, and emits again when the table changes.
     */
    @Query("SELECT * FROM favorite_thread_state WHERE threadId = :threadId")
    fun observeThreadState(threadId: String): Flow<FavoriteThreadStateEntity?>

    @Query("SELECT * FROM favorite_thread_state WHERE threadId = :threadId")
    suspend fun getThreadState(threadId: String): FavoriteThreadStateEntity?

    @Upsert
    suspend fun upsertThreadState(state: FavoriteThreadStateEntity)

    @Upsert
    suspend fun upsertThreadHistory(history: ThreadHistoryEntity)

    @Query("DELETE FROM favorite_thread_state WHERE threadId = :threadId")
    suspend fun deleteThreadState(threadId: String)

    /**
     * Counts threads with unread posts, not the unread posts themselves.
     */
    @Query("SELECT COUNT(*) FROM favorite_thread_state WHERE unreadCount > 0")
    suspend fun unreadFavoriteCount(): Int
}
