/*
 * Turns one ">>N" or ">>N-M" anchor token into its target response numbers, at most 50, plus a
 * count of range targets left out. Numbers are parsed to Long, becoming null on overflow. Ends are
 * compared as digit strings, so an end too large for Long still marks a range.
 */
@file:JvmName("AnchorParserKt")

package jp.zalvavo.core.parser

val ANCHOR_TOKEN_REGEX: Regex = Regex(""">>(\d+)(?:-(\d+))?""")

const val MAX_ANCHOR_TARGETS_PER_TOKEN: Int = 50

fun parseAnchorToken(token: String): ParsedAnchorToken? {
    val match = ANCHOR_TOKEN_REGEX.matchEntire(token) ?: return null
    val startText = match.groupValues[1]
    val endText = match.groupValues[2].takeIf { it.isNotEmpty() }
    val startValue = startText.toNonNegativeLongOrNull()
    // Only an end strictly above the start forms a range, so ">>5-3" and ">>5-05" give just 5.
    val isRange = endText != null && endText.compareDecimalDigits(startText) > 0
    val endValue = endText?.toNonNegativeLongOrNull()
    // Example ">>3-60": 60 - 3 + 1 = 58, clamped to 50, giving 3 through 52; no target exceeds
    // Int.MAX_VALUE.
    val targetCount =
        when {
            !isRange -> if (startValue == null || startValue > Int.MAX_VALUE) 0 else 1
            startValue != null && endValue != null && startValue <= Int.MAX_VALUE ->
                (minOf(endValue, Int.MAX_VALUE.toLong()) - startValue + 1)
                    .coerceIn(0, MAX_ANCHOR_TARGETS_PER_TOKEN.toLong())
                    .toInt()
            // A start beyond Int gives no targets; an end that overflowed Long still yields up to
            // 50.
            startValue == null || startValue > Int.MAX_VALUE -> 0
            else -> minOf(MAX_ANCHOR_TARGETS_PER_TOKEN.toLong(), Int.MAX_VALUE - startValue + 1L).toInt()
        }
    val targetResponseNos =
        (0 until targetCount).map { offset ->
            (requireNotNull(startValue) + offset).toInt()
        }
    val discardedRangeSize =
        when {
            !isRange -> 1L - targetCount
            // For ">>3-60" this is 60 - 3 - 50 + 1 = 8.
            startValue != null && endValue != null -> unmaterializedCount(startValue, endValue, targetCount)
            else -> Long.MAX_VALUE
        }

    return ParsedAnchorToken(
        text = match.value,
        targetResponseNos = targetResponseNos,
        omittedTargetCount = discardedRangeSize,
    )
}

private fun String.toNonNegativeLongOrNull(): Long? {
    var value = 0L
    for (char in this) {
        val digit = char.digitToInt().toLong()
        // Checked before multiplying, so value * 10 + digit cannot pass Long.MAX_VALUE.
        if (value > (Long.MAX_VALUE - digit) / 10) return null
        value = value * 10 + digit
    }
    return value
}

private fun unmaterializedCount(
    startValue: Long,
    endValue: Long,
    targetCount: Int,
): Long {
    val discarded = endValue - startValue - targetCount
    // Stops at Long.MAX_VALUE rather than wrapping.
    return if (discarded == Long.MAX_VALUE) Long.MAX_VALUE else discarded + 1L
}

// Compares two digit strings by numeric value, ignoring leading zeros.
private fun String.compareDecimalDigits(other: String): Int {
    val leftStart = firstNonZeroIndex(this)
    val rightStart = firstNonZeroIndex(other)
    val leftLength = length - leftStart
    val rightLength = other.length - rightStart
    if (leftLength != rightLength) return leftLength.compareTo(rightLength)
    for (offset in 0 until leftLength) {
        val result = this[leftStart + offset].compareTo(other[rightStart + offset])
        if (result != 0) return result
    }
    return 0
}

private fun firstNonZeroIndex(value: String): Int {
    value.forEachIndexed { index, char ->
        if (char != '0') return index
    }
    // All zeros keeps the last zero, so "000" compares as "0".
    return value.lastIndex
}
