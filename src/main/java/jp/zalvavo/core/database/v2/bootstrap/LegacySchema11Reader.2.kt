package jp.zalvavo.core.database.v2.bootstrap

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

// Ensures the snapshot covers every board and thread row and that each board has a known category.
fun validateLegacySnapshotBoundary(snapshot: LegacySchema11Snapshot, reader: LegacySchema11Reader) {
    // Counts must match exactly, so a table row missing from the snapshot aborts conversion rather
    // than being dropped.
    check(reader.countRows("boards") == snapshot.boards.size) { "海外placeholder配下に板データがあります。この評価版では安全に変換できません" }
    check(reader.countRows("threads") == snapshot.threads.size) { "移行対象外の板に紐づくスレッドがあります" }
    // Keyed by area and category together, so a board matches only a category in its own area.
    val categorySet = snapshot.categories.mapTo(mutableSetOf()) { it.areaId to it.categoryId }
    snapshot.boards.forEach { board -> check(board.areaId to board.categoryId in categorySet) { "Board ${board.boardId} has no category ${board.areaId}/${board.categoryId}" } }
}

/**
 * use closes the cursor even if mapper throws; no rows gives an empty list.
 */
private inline fun <T> SQLiteDatabase.queryRows(sql: String, mapper: (Cursor) -> T): List<T> =
    rawQuery(sql, emptyArray()).use { cursor -> buildList { while (cursor.moveToNext()) add(mapper(cursor)) } }

/**
 * Reads only the first row; no rows gives null.
 */
private inline fun <T> SQLiteDatabase.querySingleOrNull(sql: String, mapper: (Cursor) -> T): T? =
    rawQuery(sql, emptyArray()).use { cursor -> if (cursor.moveToFirst()) mapper(cursor) else null }

private fun Cursor.index(column: String): Int = getColumnIndexOrThrow(column)

internal fun Cursor.text(column: String): String = getString(index(column))
/**
 * isNull is checked first so SQL NULL stays distinct from a stored value.
 */
internal fun Cursor.nullableText(column: String): String? = index(column).let { if (isNull(it)) null else getString(it) }
internal fun Cursor.int_(column: String): Int = getInt(index(column))
internal fun Cursor.nullableInt(column: String): Int? = index(column).let { if (isNull(it)) null else getInt(it) }
internal fun Cursor.long_(column: String): Long = getLong(index(column))
internal fun Cursor.nullableLong(column: String): Long? = index(column).let { if (isNull(it)) null else getLong(it) }
/**
 * Any nonzero integer reads as true.
 */
internal fun Cursor.boolean_(column: String): Boolean = int_(column) != 0
