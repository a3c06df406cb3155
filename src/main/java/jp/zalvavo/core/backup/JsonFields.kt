/*
 * Small org.json helpers used by the configuration backup: reads that give null for a missing or
 * JSON-null field, a read that accepts only an integral JSON number, and a put that writes JSON null
 * for a Kotlin null.
 */
package jp.zalvavo.core.backup

import org.json.JSONObject

internal fun JSONObject.optNullableString(name: String): String? = if (isNull(name)) null else optString(name)

internal fun JSONObject.optNullableLong(name: String): Long? = if (isNull(name)) null else optLong(name)

internal fun JSONObject.optNullableInt(name: String): Int? = if (isNull(name)) null else optInt(name)

internal fun JSONObject.strictLong(name: String): Long? = when (val value = opt(name)) {
    is Int -> value.toLong()
    is Long -> value
    else -> null
}

internal fun JSONObject.putNullable(name: String, value: Any?): JSONObject = put(name, value ?: JSONObject.NULL)
