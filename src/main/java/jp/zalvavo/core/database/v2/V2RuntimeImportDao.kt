/*
 * Overrides the inherited bulk keyword insert so rows that hit a conflict are skipped and the rest
 * still go in.
 */
package jp.zalvavo.core.database.v2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import jp.zalvavo.core.database.NgKeywordEntity

@Dao
interface V2RuntimeImportDao : V2ImportDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    override suspend fun insertNgKeywords(keywords: List<NgKeywordEntity>)
}
