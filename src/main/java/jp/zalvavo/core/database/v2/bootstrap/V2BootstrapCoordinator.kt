package jp.zalvavo.core.database.v2.bootstrap

import android.database.sqlite.SQLiteDatabase

import androidx.sqlite.db.SupportSQLiteDatabase

internal fun SQLiteDatabase.pragmaLong(name: String): Long = rawQuery("PRAGMA $name", emptyArray()).use { cursor ->
    check(cursor.moveToFirst()) { "PRAGMA $name returned no rows" }
    cursor.getLong(0)
}

private fun SQLiteDatabase.pragmaText(name: String): String? = rawQuery("PRAGMA $name", emptyArray()).use { cursor ->
    if (cursor.moveToFirst()) cursor.getString(0) else null
}

private fun SupportSQLiteDatabase.pragmaText(name: String): String? = query("PRAGMA $name").use { cursor ->
    if (cursor.moveToFirst()) cursor.getString(0) else null
}

internal fun SupportSQLiteDatabase.foreignKeyViolationCount(): Long = query("PRAGMA foreign_key_check").use { cursor ->
    var count = 0L
    while (cursor.moveToNext()) count += 1L
    count
}

/**
 * Caps at Long.MAX_VALUE instead of wrapping. The multiplier must be positive, since zero divides
 * by zero.
 */
internal fun Long.saturatedMultiply(multiplier: Long): Long = if (this > Long.MAX_VALUE / multiplier) Long.MAX_VALUE else this * multiplier

/**
 * Rounds up to whole MiB: 1 byte gives 1, 1,048,576 gives 1, 1,048,577 gives 2.
 */
internal fun Long.toDisplayMib(): Long = (this + (1024L * 1024L - 1L)) / (1024L * 1024L)
