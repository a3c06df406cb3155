/*
 * Deletes responses and their anchors for non-favorite threads not updated within 365 days before
 * now, returning how many threads were pruned.
 */
package jp.zalvavo.core.repository

import jp.zalvavo.core.time.parseThreadUpdatedAtMillis

/**
 * 指定時点から 1 年以上未更新のスレッドについて、お気に入りスレッドではない場合に限り **レス本文および関連アンカーのみ**削除する。
 */
internal suspend fun ThreadRepository.runPruneOldNonFavoriteResponses(now: Long): Int {
    // 365 days of 86,400,000 ms each; leap days are not counted.
    val oneYearMs = 31_536_000_000L
    val threshold = now - oneYearMs
    var removed = 0
    for (row in database.threadDao().getResponsePruneCandidates()) {
        if (row.isFavorite) continue
        // When the numeric timestamp is null, the raw text is parsed instead; rows with neither
        // are skipped.
        val effectiveMillis = row.lastUpdatedAt ?: parseThreadUpdatedAtMillis(row.lastUpdatedAtRaw) ?: continue
        if (effectiveMillis >= threshold) continue
        database.threadDao().deleteAnchorsForThread(row.threadId)
        database.threadDao().deleteResponsesForThread(row.threadId)
        removed++
    }
    return removed
}
