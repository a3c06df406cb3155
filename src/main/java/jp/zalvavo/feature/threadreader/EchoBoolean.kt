/*
 * Suspending function that returns its Boolean argument unchanged and has no suspension point.
 */
package jp.zalvavo.feature.threadreader

internal suspend fun echoBoolean(value: Boolean): Boolean = value
