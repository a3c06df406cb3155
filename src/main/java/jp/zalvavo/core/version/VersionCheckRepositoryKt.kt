/*
 * Compares dotted versions numerically segment by segment, returning true only when latest is
 * strictly higher.
 */
package jp.zalvavo.core.version

fun isNewerVersion(current: String, latest: String): Boolean {
    // Non-numeric segments count as 0 and missing ones are padded with 0, so "1.2" equals "1.2.0"
    // while "1.10" beats "1.9".
    val currentParts = current.split(".").map { it.toIntOrNull() ?: 0 }
    val latestParts = latest.split(".").map { it.toIntOrNull() ?: 0 }
    val max = maxOf(currentParts.size, latestParts.size)
    for (index in 0 until max) {
        val currentValue = currentParts.getOrElse(index) { 0 }
        val latestValue = latestParts.getOrElse(index) { 0 }
        if (latestValue > currentValue) return true
        if (latestValue < currentValue) return false
    }
    return false
}
