/*
 * Returns the given Boolean unchanged, with no state or side effects.
 */
package jp.zalvavo.feature.threadreader

internal fun passThroughBoolean(value: Boolean): Boolean = value
