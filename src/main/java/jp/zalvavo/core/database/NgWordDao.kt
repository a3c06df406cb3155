/*
 * Holds the queries for the exclusion-keyword list and for the single settings row that keeps a
 * change counter. Keyword rows are soft-deleted through a flag, so every read filters on deleted =
 * 0, and the two counts also skip empty keyword text. ensureSettings must run before
 * incrementVersion can update anything; until then getCurrentVersion yields null.
 */
package jp.zalvavo.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface NgWordDao {

    /**
     * The entity declares no index beyond keyword_id, so passing an existing id overwrites that
     * whole row; the returned Long is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertKeyword(keyword: NgKeywordEntity): Long

    @Query(
        """
        SELECT
            keyword_id AS keywordId,
            keyword,
            enabled,
            deleted,
            created_at AS createdAt,
            updated_at AS updatedAt
        FROM ng_keywords
        WHERE deleted = 0
        ORDER BY created_at ASC, keyword_id ASC
        """,
    )
    /**
     * Emits again whenever ng_keywords changes; includes disabled rows and empty text, unlike the
     * counts below.
     */
    fun observeKeywords(): Flow<List<NgKeywordRow>>

    @Query(
        """
        SELECT
            keyword_id AS keywordId,
            keyword,
            enabled,
            deleted,
            created_at AS createdAt,
            updated_at AS updatedAt
        FROM ng_keywords
        WHERE deleted = 0
        ORDER BY created_at ASC, keyword_id ASC
        """,
    )
    /**
     * Same query as observeKeywords, read once instead of observed.
     */
    suspend fun getKeywordBackups(): List<NgKeywordRow>

    @Query("SELECT COUNT(*) FROM ng_keywords WHERE enabled = 1 AND deleted = 0 AND keyword != ''")
    suspend fun countActiveKeywords(): Int

    @Query("SELECT COUNT(*) FROM ng_keywords WHERE deleted = 0 AND keyword != ''")
    suspend fun countKeywords(): Int

    /**
     * Null while the settings row has not been created.
     */
    @Query("SELECT current_ng_version FROM ng_settings WHERE setting_id = 1 LIMIT 1")
    suspend fun getCurrentVersion(): Long?

    @Query("SELECT * FROM ng_keywords WHERE keyword = :keyword AND deleted = 0 LIMIT 1")
    suspend fun getKeywordByText(keyword: String): NgKeywordEntity?

    @Query("INSERT OR IGNORE INTO ng_settings(setting_id, current_ng_version, updated_at) VALUES(1, 0, 0)")
    suspend fun ensureSettings()

    @Query(
        "UPDATE ng_settings SET current_ng_version = current_ng_version + 1, updated_at = :now WHERE setting_id = 1",
    )
    /**
     * Changes no row until ensureSettings has run; the keyword updates below do not bump the
     * version themselves.
     */
    suspend fun incrementVersion(now: Long)

    @Query("UPDATE ng_keywords SET keyword = :keyword, updated_at = :now WHERE keyword_id = :keywordId")
    suspend fun updateKeyword(keywordId: Long, keyword: String, now: Long)

    @Query("UPDATE ng_keywords SET enabled = :enabled, updated_at = :now WHERE keyword_id = :keywordId")
    suspend fun updateKeywordEnabled(keywordId: Long, enabled: Boolean, now: Long)

    /**
     * Also clears enabled, so a deleted row would still not count as active if deleted were reset.
     */
    @Query("UPDATE ng_keywords SET deleted = 1, enabled = 0, updated_at = :now WHERE keyword_id = :keywordId")
    suspend fun softDeleteKeyword(keywordId: Long, now: Long)
}
