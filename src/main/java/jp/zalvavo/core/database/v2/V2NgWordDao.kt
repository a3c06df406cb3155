/*
 * Declares the queries for keyword filter rules stored in ng_keywords and for a single-row version
 * counter in ng_settings. Reads skip soft-deleted rows. Observers re-emit whenever their table
 * changes, while the suspend queries return one snapshot. Writers must call ensureSettings before
 * incrementVersion, because the update only touches an existing settings row. After changing
 * rules, writers are expected to bump the version so version observers see the change.
 */
package jp.zalvavo.core.database.v2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import jp.zalvavo.core.database.NgKeywordEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface V2NgWordDao {
    @Query(
        """
        SELECT keyword_id AS keywordId, keyword, enabled, deleted, created_at AS createdAt, updated_at AS updatedAt, match_type AS matchType
        FROM ng_keywords
        WHERE deleted = 0
        ORDER BY created_at, keyword_id
        """,
    )
    /**
     * Rows with empty keyword text are listed here but left out of every count below. Ties on
     * created_at fall back to keyword_id, so ids 4 and 2 sharing one timestamp come out as 2 then
     * 4.
     */
    fun observeKeywords(): Flow<List<V2NgKeywordRow>>

    @Query(
        """
        SELECT keyword_id AS keywordId, keyword, enabled, deleted, created_at AS createdAt, updated_at AS updatedAt, match_type AS matchType
        FROM ng_keywords
        WHERE deleted = 0
        ORDER BY created_at, keyword_id
        """,
    )
    suspend fun getKeywordBackups(): List<V2NgKeywordRow>

    @Query("SELECT COUNT(*) FROM ng_keywords WHERE enabled = 1 AND deleted = 0 AND keyword != ''")
    suspend fun countActiveKeywords(): Int

    @Query("SELECT keyword FROM ng_keywords WHERE enabled = 1 AND deleted = 0 AND match_type = 'regex' AND keyword != '' ORDER BY keyword_id")
    suspend fun getActiveRegexPatterns(): List<String>

    @Query("SELECT COUNT(*) FROM ng_keywords WHERE enabled = 1 AND deleted = 0 AND match_type = 'regex' AND keyword != ''")
    suspend fun countActiveRegexPatterns(): Int

    @Query("SELECT COUNT(*) FROM ng_keywords WHERE deleted = 0 AND keyword != ''")
    suspend fun countKeywords(): Int

    /**
     * Returns null both before ensureSettings has created the row and when the column holds NULL.
     */
    @Query("SELECT current_ng_version FROM ng_settings WHERE setting_id = 1 LIMIT 1")
    suspend fun getCurrentVersion(): Long?

    @Query("SELECT current_ng_version FROM ng_settings WHERE setting_id = 1 LIMIT 1")
    fun observeCurrentVersion(): Flow<Long?>

    /**
     * Both lookups skip soft-deleted rows. matchType defaults to "literal", so a regex rule with
     * the same text is not found unless its type is passed.
     */
    @Query("SELECT * FROM ng_keywords WHERE keyword = :keyword AND match_type = :matchType AND deleted = 0 LIMIT 1")
    suspend fun getKeywordByText(keyword: String, matchType: String = "literal"): V2NgKeywordEntity?

    @Query("SELECT * FROM ng_keywords WHERE keyword_id = :keywordId AND deleted = 0 LIMIT 1")
    suspend fun getKeyword(keywordId: Long): V2NgKeywordEntity?

    @Query("INSERT OR IGNORE INTO ng_settings(setting_id, current_ng_version, updated_at) VALUES(1, 0, 0)")
    suspend fun ensureSettings()

    @Query("UPDATE ng_settings SET current_ng_version = current_ng_version + 1, updated_at = :now WHERE setting_id = 1")
    suspend fun incrementVersion(now: Long)

    /**
     * The three updates and the soft delete match only on keyword_id. They therefore also touch
     * soft-deleted rows, and an unknown id changes nothing without raising an error.
     */
    @Query("UPDATE ng_keywords SET keyword = :keyword, updated_at = :now WHERE keyword_id = :keywordId")
    suspend fun updateKeyword(keywordId: Long, keyword: String, now: Long)

    @Query("UPDATE ng_keywords SET keyword = :keyword, match_type = :matchType, updated_at = :now WHERE keyword_id = :keywordId")
    suspend fun updateRule(keywordId: Long, keyword: String, matchType: String, now: Long)

    @Query("UPDATE ng_keywords SET enabled = :enabled, updated_at = :now WHERE keyword_id = :keywordId")
    suspend fun updateKeywordEnabled(keywordId: Long, enabled: Boolean, now: Long)

    @Query("UPDATE ng_keywords SET deleted = 1, updated_at = :now WHERE keyword_id = :keywordId")
    suspend fun softDeleteKeyword(keywordId: Long, now: Long)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertRule(keyword: V2NgKeywordEntity): Long

    // Legacy entity written into the v2 table; match_type falls back to its column default.
    @Insert(entity = V2NgKeywordEntity::class, onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertKeyword(keyword: NgKeywordEntity): Long
}
