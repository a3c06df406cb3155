/*
 * Pure planning helpers that number responses 1..1000 and group them into 50-response pages. Every
 * page number comes from readerPage. The functions take response numbers or counts and return a
 * response range or an ordered, duplicate-free page list.
 */
package jp.zalvavo.core.repository

internal const val READER_MAX_RESPONSE = 1_000

internal const val READER_PAGE_SIZE = 50

internal fun readerMissingResponseRange(
    responseNos: List<Int>,
    expectedStartNo: Int?,
    expectedEndNo: Int?,
    terminalTotal: Int? = null,
): IntRange? {
    if (responseNos.isEmpty()) return null
    val firstNo = responseNos.min()
    val lastNo = responseNos.max()
    // Starts at the first received number when all of them lie past the expected end; e.g.
    // expected 51..100 with 120..130 received gives 120.
    val startNo = when {
        expectedStartNo == 1 -> 1
        expectedEndNo != null && firstNo > expectedEndNo -> firstNo
        expectedStartNo != null -> expectedStartNo
        else -> firstNo
    }
    // With expected end 100, last received 130 and terminal 140, the end is 140.
    val endNo = maxOf(
        expectedEndNo ?: lastNo,
        lastNo,
        terminalTotal ?: 0,
    ).coerceAtMost(READER_MAX_RESPONSE)
    // Null when the cap pushes the end below the start.
    if (endNo < startNo) return null
    return startNo..endNo
}

internal fun readerPage(responseNo: Int): Int {
    val clamped = responseNo.coerceIn(1, READER_MAX_RESPONSE)
    // Example: 50 maps to page 1 and 51 to page 2.
    return ((clamped - 1) / READER_PAGE_SIZE) + 1
}

internal fun readerInitialWindowPages(
    knownTotal: Int,
    latestFirst: Boolean,
    lastPage: Int = readerPage(knownTotal),
): List<Int> {
    // With a total of 60 the last page is 2, so both lists hold pages 1 and 2 and distinct leaves
    // two pages.
    val first = listOf(1, 2).filter { it <= lastPage }
    val latest = listOf(lastPage, lastPage - 1).filter { it > 0 }
    return (if (latestFirst) latest + first else first + latest).distinct()
}

internal fun readerRefreshPages(
    knownTotal: Int,
    loaded: Set<Int>,
    visibleResponseNos: List<Int> = emptyList(),
    latestFirst: Boolean = false,
): List<Int> {
    // The loaded set holds response numbers, not page numbers.
    val newest = maxOf(knownTotal, loaded.maxOrNull() ?: 0).coerceIn(0, READER_MAX_RESPONSE)
    val newestPage = readerPage(newest)
    val latestNeedsAppend = newest > (loaded.maxOrNull() ?: 0)
    val anchor = visibleResponseNos.firstOrNull { it in 1..READER_MAX_RESPONSE }
        ?: when {
            // Without a visible response, the anchor is the newest or first response when nothing
            // is loaded, else the next or highest loaded one.
            loaded.isEmpty() -> if (latestFirst) newest.coerceAtLeast(1) else 1
            latestNeedsAppend -> (loaded.maxOrNull() ?: 0) + 1
            else -> loaded.maxOrNull() ?: 0
        }
    val anchorPage = readerPage(anchor)
    // Neighbouring pages are kept only while some response in them up to newest is unloaded.
    val missingAnchorPages = readerAdjacentPages(anchorPage, newest)
        .filter { page ->
            val start = ((page - 1) * READER_PAGE_SIZE) + 1
            val end = minOf(page * READER_PAGE_SIZE, newest)
            (start..end).any { it !in loaded }
        }
    return listOf(anchorPage, newestPage)
        .plus(missingAnchorPages)
        .distinct()
}

internal fun readerAdjacentPages(openingPage: Int, knownTotal: Int): List<Int> {
    val lastPage = readerPage(knownTotal)
    return listOf(openingPage - 1, openingPage + 1)
        .filter { it in 1..lastPage }
}

internal fun readerMissingPages(knownTotal: Int, loaded: Set<Int>, latestFirst: Boolean): List<Int> {
    val limit = knownTotal.coerceIn(0, READER_MAX_RESPONSE)
    val pages = (1..limit)
        .asSequence()
        .filterNot { it in loaded }
        .map(::readerPage)
        .distinct()
        .toList()
    // Pages are listed from response 1 upward.
    return if (latestFirst) pages.reversed() else pages
}
