/*
 * Looks up one thread in an on-disk SQLite file opened read-only and returns its board id and
 * source URLs as a map keyed by legacyStatus. A missing row and any thrown Exception each become
 * their own status instead of propagating, and the schema version is added once the database
 * opens. The board URL comes from a left join, so it is null when no board row matches, and both
 * URLs are cut to 1024 characters.
 */
package jp.zalvavo.core.debug

import android.database.sqlite.SQLiteDatabase
import java.io.File

class LegacyThreadIdentityProbe(
    private val source: File
) {
    fun inspect(threadId: String): Map<String, Any?> {
        // This check runs before opening, so a missing path or a directory yields missing_database
        // rather than read_failed.
        if (!source.isFile) return mapOf("legacyStatus" to "missing_database")
        return try {
            SQLiteDatabase.openDatabase(
                source.absolutePath,
                null,
                SQLiteDatabase.OPEN_READONLY or SQLiteDatabase.NO_LOCALIZED_COLLATORS
            ) { db ->
            }.use { db ->
                db.rawQuery(
                    """SELECT t.board_id, t.source_url, b.source_url
                       FROM threads t
                       LEFT JOIN boards b ON b.board_id = t.board_id
                       WHERE t.thread_id = ?
                       LIMIT 1""",
                    arrayOf(threadId)
                ).use { row ->
                    if (!row.moveToFirst()) {
                        mapOf(
                            "legacyStatus" to "missing_thread",
                            "legacySchema" to db.version
                        )
                    } else {
                        mapOf(
                            "legacyStatus" to "found",
                            "legacySchema" to db.version,
                            "legacyBoardId" to row.getString(0),
                            "legacyThreadUrl" to row.getString(1)?.take(1024),
                            "legacyBoardUrl" to row.getString(2)?.take(1024)
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Open, query and close failures are reported by exception type only
            mapOf(
                "legacyStatus" to "read_failed",
                "legacyError" to e::class.java.simpleName
            )
        }
    }
}
