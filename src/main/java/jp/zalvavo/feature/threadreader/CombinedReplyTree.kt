/*
 * Holds the tree rows, a list of missing response numbers, and the display mode, which defaults to
 * response order.
 */
package jp.zalvavo.feature.threadreader

import jp.zalvavo.core.settings.ReplyTreeDisplayMode

internal data class CombinedReplyTree(
    val rows: List<CombinedReplyTreeRow>,
    val missingResponseNos: List<Int>,
    val displayMode: ReplyTreeDisplayMode = ReplyTreeDisplayMode.ResponseOrder,
)

/*
 * Gathers every response linked to a root response through anchors into one flattened, indented
 * tree of rows, and picks which page of missing responses to fetch next. buildCombinedReplyTree
 * builds anchor maps in both directions, grows a set of related responses with includeReachable,
 * then walks that set depth-first with a stack of PendingRow entries. The resulting rows are kept
 * in walk order or sorted by response number. Rows whose body is absent are reported as missing
 * numbers, which nextCombinedReferencePage groups by referencePageIndex so one page is requested
 * at a time.
 */

/**
 * Only depths 1 to 6 can set a continuation bit, so the mask uses at most the six low bits.
 */
internal const val combinedTreeIndentLimit = 6
/**
 * Once this many pages have been attempted, nextCombinedReferencePage stops returning work.
 */
internal const val maxAutoCombinedReferencePages = 20

/**
 * 起点レスから返信・参照をたどって到達できるレスをひとつのツリーにまとめる。
 * NGで非表示のレスは、そのレスへの参照も含めて除外する。
 */
internal fun buildCombinedReplyTree(
    rootResponseNo: Int,
    responses: List<ResponseUi>,
    hideNgResponses: Boolean = false,
    displayMode: ReplyTreeDisplayMode = ReplyTreeDisplayMode.ResponseOrder,
): CombinedReplyTree {
    val byNumber = responses.associateBy { it.number }
    // Stays empty when hideNgResponses is false, so nothing is filtered out in that case.
    val hiddenNumbers = responses
        .filter { hideNgResponses && it.hiddenByNg }
        .mapTo(mutableSetOf()) { it.number }
    if (!byNumber.containsKey(rootResponseNo) || rootResponseNo in hiddenNumbers) {
        return CombinedReplyTree(emptyList(), emptyList(), displayMode)
    }
    // Anchor targets absent from responses are kept, so those numbers can reach the tree and be
    // reported as missing.
    val outgoing = responses
        .filter { it.number !in hiddenNumbers }
        .associate { response ->
            response.number to response.anchors
                .asSequence()
                .map { it.targetResponseNo }
                .filter { it > 0 && it != response.number && it !in hiddenNumbers }
                .distinct()
                .sorted()
                .toList()
        }
    // Lists are sorted, so children are visited from the lowest response number upward.
    val incoming = buildMap<Int, MutableList<Int>> {
        responses
            .filter { it.number !in hiddenNumbers }
            .forEach { response ->
                outgoing[response.number].orEmpty().forEach { target ->
                    getOrPut(target) { mutableListOf() } += response.number
                }
            }
        values.forEach { it.sort() }
    }
    val leadNumbers = mutableSetOf(rootResponseNo)
    when (displayMode) {
        ReplyTreeDisplayMode.Branches -> {
            // Branches takes the whole component connected to the root in either direction.
            leadNumbers.includeReachable { current -> outgoing[current].orEmpty() + incoming[current].orEmpty() }
        }
        else -> {
            // Other modes take replies to the root, then everything those reference, then replies
            // to all of that.
            leadNumbers.includeReachable { current -> incoming[current].orEmpty() }
            leadNumbers.includeReachable { current -> outgoing[current].orEmpty() }
            leadNumbers.includeReachable { current -> incoming[current].orEmpty() }
        }
    }
    // Lead numbers that reference nothing else in the set become tree tops, lowest first.
    val orderedTreeParents = leadNumbers
        .sorted()
        .filter { number -> outgoing[number].orEmpty().none { it in leadNumbers } }
    val directOutgoing = outgoing[rootResponseNo].orEmpty().toSet()
    val result = mutableListOf<CombinedReplyTreeRow>()
    val visited = mutableSetOf<Int>()
    // スタックで深さ優先にたどり、現在の部分木を完結させてから次の根へ進む。
    val pending = ArrayDeque<PendingRow>()
    (orderedTreeParents + leadNumbers.sorted()).forEach { seedNo ->
        if (seedNo in visited) return@forEach
        pending.addLast(PendingRow(seedNo, null, 0, true, 0))
        while (pending.isNotEmpty()) {
            val row = pending.removeLast()
            val firstVisit = visited.add(row.responseNo)
            val isReference = !firstVisit
            // In ResponseOrder a repeat visit is dropped; in other modes it becomes a reference
            // row that is not expanded.
            if (firstVisit || displayMode != ReplyTreeDisplayMode.ResponseOrder) {
                val referenceResponseNos = outgoing[row.responseNo].orEmpty()
                result += CombinedReplyTreeRow(
                    responseNo = row.responseNo,
                    response = byNumber[row.responseNo],
                    parentResponseNo = row.parentResponseNo,
                    depth = row.depth,
                    referenceResponseNos = referenceResponseNos,
                    isDirectReference = row.responseNo in directOutgoing,
                    isLastSibling = row.isLastSibling,
                    continuationMask = row.continuationMask,
                    isReference = isReference,
                )
                if (!isReference) {
                    val children = incoming[row.responseNo].orEmpty().filter { it in leadNumbers }
                    // For example, a row at depth 2 that is not the last sibling, with mask 0,
                    // gives its children mask 0b10.
                    val childContinuation = if (
                        row.depth in 1..combinedTreeIndentLimit &&
                        !row.isLastSibling
                    ) {
                        row.continuationMask or (1 shl (row.depth - 1))
                    } else {
                        row.continuationMask
                    }
                    // Pushing in reverse puts the lowest child on top of the stack; for children
                    // [3, 5, 8], 8 gets index 0 and is the last sibling, while 3 is popped first.
                    children.asReversed().forEachIndexed { index, child ->
                        if (
                            displayMode == ReplyTreeDisplayMode.Branches ||
                            child !in visited
                        ) {
                            pending.addLast(
                                PendingRow(
                                    responseNo = child,
                                    parentResponseNo = row.responseNo,
                                    depth = row.depth + 1,
                                    isLastSibling = index == 0,
                                    continuationMask = childContinuation,
                                ),
                            )
                        }
                    }
                }
            }
        }
    }
    // The sort is stable, so rows with the same number keep their walk order.
    val displayRows = if (displayMode == ReplyTreeDisplayMode.ResponseOrder) {
        result.sortedWith(
            compareBy<CombinedReplyTreeRow> { it.responseNo },
        )
    } else {
        result
    }
    // 本文が未取得の展開行のレス番号を集める。
    val missingReferenceNumbers = result
        .filter { !it.isReference && it.response == null }
        .map { it.responseNo }
        .sorted()
    return CombinedReplyTree(
        rows = displayRows,
        missingResponseNos = missingReferenceNumbers,
        displayMode = displayMode,
    )
}

/**
 * Breadth-first walk from all current members; add returns false for known numbers, so each is
 * queued once and cycles end.
 */
private fun MutableSet<Int>.includeReachable(neighbors: (Int) -> List<Int>) {
    val pending = ArrayDeque<Int>().apply { addAll(this@includeReachable) }
    while (pending.isNotEmpty()) {
        neighbors(pending.removeFirst()).forEach { next ->
            if (add(next)) pending.addLast(next)
        }
    }
}

private data class PendingRow(
    val responseNo: Int,
    val parentResponseNo: Int?,
    val depth: Int,
    val isLastSibling: Boolean,
    val continuationMask: Int,
)

// 1ページあたり50レスとしてページ番号を求める。
internal fun referencePageIndex(responseNo: Int): Int =
    (responseNo.coerceAtLeast(1) - 1) / 50

/**
 * 読み込み中でなく、試行済みページ数が上限未満のとき、
 * まだ試していないページに属する欠損レス番号をそのページ分まとめて返す。
 */
internal fun nextCombinedReferencePage(
    missingResponseNos: List<Int>,
    attemptedPages: Set<Int>,
    loadingResponseNos: Set<Int>,
): List<Int> {
    // Nothing is returned while a load is running or after the page cap is reached.
    if (loadingResponseNos.isNotEmpty() || attemptedPages.size >= maxAutoCombinedReferencePages) return emptyList()
    val missing = missingResponseNos.filter { it > 0 }.distinct()
    // The first missing number on an untried page picks the page; for missing [120, 30, 110] with
    // page 0 attempted, page 2 yields [120, 110].
    val nextNumber = missing.firstOrNull { referencePageIndex(it) !in attemptedPages }
        ?: return emptyList()
    val pageIndex = referencePageIndex(nextNumber)
    return missing.filter { referencePageIndex(it) == pageIndex }
}
