/*
 * Turns a thread's updated-at text into epoch milliseconds, measured against a given now so the
 * clock can be fixed by the caller. It accepts a number with a relative-age suffix, a month/day
 * with a time, or a bare time, and returns null for anything else.
 */
package jp.zalvavo.core.time

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

fun parseThreadUpdatedAtMillis(value: String?, now: LocalDateTime = LocalDateTime.now()): Long? {
    // Null or blank input returns null before any parsing.
    val normalized = value?.takeIf { it.isNotBlank() }?.trim() ?: return null
    // Takes the first run of digits anywhere in the text, so a leading word before the number
    // still yields it.
    val relativeValue = Regex("(\\d+)").find(normalized)?.groupValues?.get(1)?.toLongOrNull()
    val parsed = when {
        // Branches are tested in order and the first suffix found wins; the branch's minus call
        // sets the unit.
        relativeValue != null && normalized.contains("\u5206\u524d") -> now.minusMinutes(relativeValue)
        relativeValue != null && normalized.contains("\u6642\u9593\u524d") -> now.minusHours(relativeValue)
        relativeValue != null && normalized.contains("\u65e5\u524d") -> now.minusDays(relativeValue)
        relativeValue != null && normalized.contains("\u9031\u9593\u524d") -> now.minusWeeks(relativeValue)
        relativeValue != null && normalized.contains("\u30f6\u6708\u524d") -> now.minusMonths(relativeValue)
        relativeValue != null && normalized.contains("\u5e74\u524d") -> now.minusYears(relativeValue)
        // For example, with now in early January, input "12/31 23:00" first lands in late December
        // of the current year, more than a day ahead, so it becomes the previous year's.
        Regex("\\d{2}/\\d{2}\\s+\\d{2}:\\d{2}").matches(normalized) -> {
            val candidate = LocalDateTime.parse(
                "${now.year}/${normalized.replace(Regex("\\s+"), " ")}",
                DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")
            )
            // A date more than a day ahead is taken to be from the previous year
            if (candidate.isAfter(now.plusDays(1))) candidate.minusYears(1) else candidate
        }
        // A bare time is placed on now's date, with no rollback even if it is later than now.
        Regex("\\d{2}:\\d{2}").matches(normalized) ->
            LocalDateTime.parse("${now.toLocalDate()} $normalized", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
        else -> null
    }
    // Interpreted in the system default zone; an unparsed value stays null.
    return parsed?.atZone(ZoneId.systemDefault())?.toInstant()?.toEpochMilli()
}
