@file:JvmName("CombinedReplyTreeKt")

package jp.zalvavo.feature.threadreader

import java.util.ArrayDeque

/**
 * Returns an empty tree when the root is not loaded or is hidden as NG. Anchors to unloaded
 * numbers still become rows.
 */
internal fun buildCombinedReplyTree(
    rootResponseNo: Int,
    responses: List<ResponseUi>,
    hideNgResponses: Boolean = false,
): CombinedReplyTree {
    val responseByNo = responses.associateBy { it.number }
    val hiddenResponseNos = if (hideNgResponses) {
        responses.filter { it.hiddenByNg }.map { it.number }.toSet()
    } else {
        emptySet()
    }
    if (!responseByNo.containsKey(rootResponseNo) || hiddenResponseNos.contains(rootResponseNo)) {
        return CombinedReplyTree(
            rows = emptyList(),
            missingResponseNos = emptyList(),
        )
    }

    // Anchors to numbers not in responses stay as parents here. That is how unloaded targets
    // surface as missing rows.
    val repliesByParent = linkedMapOf<Int, MutableList<Int>>()
    val parentByResponseNo = linkedMapOf<Int, List<Int>>()
    responses.filter { response ->
        !hiddenResponseNos.contains(response.number)
    }.forEach { response ->
        val parentResponseNos = response.anchors
            .asSequence()
            .map { anchor -> anchor.targetResponseNo }
            .filter { target -> target > 0 && target != response.number && !hiddenResponseNos.contains(target) }
            .distinct()
            .sorted()
            .toList()
        parentByResponseNo[response.number] = parentResponseNos
        parentResponseNos.forEach { parentResponseNo ->
            repliesByParent.getOrPut(parentResponseNo) { mutableListOf() }.add(response.number)
        }
    }
    // Siblings are kept in ascending number order, so the output is the same whatever order
    // responses arrive in.
    repliesByParent.values.forEach { children -> children.sort() }

    // Collect every response connected to the root through anchors in either direction.
    val reachable = mutableSetOf(rootResponseNo)
    val queue = ArrayDeque<Int>()
    queue.add(rootResponseNo)
    while (queue.isNotEmpty()) {
        val current = queue.removeFirst()
        val neighbours = (parentByResponseNo[current] ?: emptyList()) + (repliesByParent[current] ?: emptyList())
        neighbours.forEach { neighbour ->
            if (reachable.add(neighbour)) {
                queue.addLast(neighbour)
            }
        }
    }

    val reachableNos = reachable.sorted()
    // The parentless responses seed the walk first. Appending every reachable number also covers
    // anchor cycles that have no parentless member.
    val rootNos = reachableNos.filter { responseNo ->
        parentByResponseNo[responseNo].orEmpty().isEmpty()
    }
    val rows = mutableListOf<CombinedReplyTreeRow>()
    val visited = mutableSetOf<Int>()

    data class PendingRow(
        val responseNo: Int,
        val parentResponseNo: Int?,
        val depth: Int,
        val isLastSibling: Boolean,
        val continuationMask: Int,
    )

    val stack = ArrayDeque<PendingRow>()

    (rootNos + reachableNos).forEach { rootNo ->
        if (visited.contains(rootNo)) return@forEach
        stack.addLast(
            PendingRow(
                responseNo = rootNo,
                parentResponseNo = null,
                depth = 0,
                isLastSibling = true,
                continuationMask = 0,
            ),
        )
        while (stack.isNotEmpty()) {
            val current = stack.removeLast()
            // A response already placed in the tree is shown again only as a reference row.
            val isFirstVisit = visited.add(current.responseNo)
            // Unloaded numbers still get a row with a null response.
            rows += CombinedReplyTreeRow(
                responseNo = current.responseNo,
                response = responseByNo[current.responseNo],
                parentResponseNo = current.parentResponseNo,
                depth = current.depth,
                isLastSibling = current.isLastSibling,
                continuationMask = current.continuationMask,
                isReference = !isFirstVisit,
            )
            // References are not expanded. This stops cycles and repeated subtrees.
            if (!isFirstVisit) continue

            val children = repliesByParent[current.responseNo].orEmpty()
            // Each bit marks an indent level whose guide line continues below this row.
            val childContinuationMask = if (
                current.depth in 1..combinedTreeIndentLimit &&
                !current.isLastSibling
            ) {
                // Example: a non-last row at depth 2 sets bit 1, so the mask gains 2. Depth 0 and
                // depths past the limit add no bits.
                current.continuationMask or (1 shl (current.depth - 1))
            } else {
                current.continuationMask
            }
            // Children are pushed in reverse so the lowest number pops first. The highest-numbered
            // child is the last sibling.
            children.asReversed().forEachIndexed { reversedIndex, childNo ->
                stack.addLast(
                    PendingRow(
                        responseNo = childNo,
                        parentResponseNo = current.responseNo,
                        depth = current.depth + 1,
                        isLastSibling = reversedIndex == 0,
                        continuationMask = childContinuationMask,
                    ),
                )
            }
        }
    }

    // First visits are unique, so each missing number appears once.
    return CombinedReplyTree(
        rows = rows,
        missingResponseNos = rows
            .filter { row -> !row.isReference && row.response == null }
            .map { row -> row.responseNo },
    )
}

/**
 * Pages hold 50 responses each. Numbers 1 to 50 map to page 0, and 120 maps to page 2. Numbers of
 * zero or below clamp to page 0.
 */
internal fun referencePageIndex(responseNo: Int): Int {
    return ((responseNo.coerceAtLeast(1) - 1) / 50)
}

/**
 * Returns the missing numbers on the first page not yet tried. Returns nothing while a load is
 * running or once 20 pages have been tried.
 */
internal fun nextCombinedReferencePage(
    missingResponseNos: List<Int>,
    attemptedPages: Set<Int>,
    loadingResponseNos: Set<Int>,
): List<Int> {
    if (loadingResponseNos.isNotEmpty() || attemptedPages.size >= maxAutoCombinedReferencePages) {
        return emptyList()
    }

    val missing = missingResponseNos
        .filter { responseNo -> responseNo > 0 }
        .distinct()
    val nextMissingResponseNo = missing.firstOrNull { responseNo ->
        !attemptedPages.contains(referencePageIndex(responseNo))
    } ?: return emptyList()

    val targetPage = referencePageIndex(nextMissingResponseNo)
    return missing.filter { responseNo -> referencePageIndex(responseNo) == targetPage }
}

internal const val combinedTreeIndentLimit = 6
internal const val maxAutoCombinedReferencePages = 20
