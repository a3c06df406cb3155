package jp.zalvavo.core.database.v2.bootstrap

import android.database.Cursor
import androidx.sqlite.db.SupportSQLiteDatabase

fun readCounts(database: SupportSQLiteDatabase): V2BootstrapCounts = V2BootstrapCounts(
    areas = database.count("areas"),
    boards = database.count("boards"),
    boardRoutes = database.count("board_routes"),
    threads = database.count("threads"),
    threadRoutes = database.count("thread_routes"),
    responses = database.count("responses"),
    anchors = database.count("response_anchors"),
    threadHistory = database.count("thread_history"),
    boardFavorites = database.count("favorite_boards"),
    threadFavorites = database.count("favorite_threads"),
    groupFavorites = database.count("favorite_thread_groups"),
    ngWords = database.count("ng_keywords"),
)

/**
 * tableName is placed into the SQL text directly, so callers pass fixed table names only.
 */
internal fun SupportSQLiteDatabase.count(tableName: String): Long =
    longQuery("SELECT COUNT(*) FROM $tableName")

// Sums the value of a single integer column; any other row counts as 1.
internal fun SupportSQLiteDatabase.longQuery(sql: String): Long =
    query(sql).use { cursor ->
        var value = 0L
        // Summing per row lets COUNT(*) yield its count, e.g. one row holding 42 gives 42, while
        // three rows of text give 3; no rows give 0.
        while (cursor.moveToNext()) {
            value += if (
                cursor.columnCount == 1 &&
                cursor.getType(0) == Cursor.FIELD_TYPE_INTEGER
            ) {
                cursor.getLong(0)
            } else {
                1L
            }
        }
        value
    }

/**
 * Returns the first column of the first row, or null when the query has no rows.
 */
internal fun SupportSQLiteDatabase.textQuery(sql: String): String? =
    query(sql).use { cursor ->
        if (cursor.moveToFirst()) cursor.getString(0) else null
    }

/**
 * Throws IllegalArgumentException when the column is absent, so a schema mismatch fails loudly.
 */
private fun Cursor.index(column: String): Int = getColumnIndexOrThrow(column)
internal fun Cursor.text(column: String): String = getString(index(column))
internal fun Cursor.nullableText(column: String): String? = index(column).let { index ->
    if (isNull(index)) null else getString(index)
}
internal fun Cursor.int(column: String): Int = getInt(index(column))
internal fun Cursor.nullableInt(column: String): Int? = index(column).let { index ->
    if (isNull(index)) null else getInt(index)
}
/**
 * Any nonzero integer reads as true.
 */
internal fun Cursor.boolean(column: String): Boolean = getInt(index(column)) != 0
