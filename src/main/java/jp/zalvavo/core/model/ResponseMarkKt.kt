@file:JvmName("ResponseMarkKt")

package jp.zalvavo.core.model

import jp.zalvavo.core.database.ResponseAnchorRow

/**
 * Responses without a mark of their own take over the mark of a response they anchor to;
 * with several candidates the newest mark wins, ties going to the higher response number.
 */
fun resolveResponseMarks(
    marks: List<ResponseMark>,
    anchors: List<ResponseAnchorRow>,
): Map<Int, ResponseMark> {
    // If two marks share a responseNo, the later one in the list wins.
    val explicit = marks.associateBy { it.responseNo }
    val result = explicit.toMutableMap()
    anchors.forEach { anchor ->
        if (anchor.sourceResponseNo <= 0 || explicit.containsKey(anchor.sourceResponseNo)) return@forEach
        // Only explicit marks are inherited, so a mark never passes along a chain of anchors.
        val inherited = explicit[anchor.targetResponseNo] ?: return@forEach
        val current = result[anchor.sourceResponseNo]
        if (current == null ||
            inherited.updatedAt > current.updatedAt ||
            inherited.updatedAt == current.updatedAt && inherited.responseNo > current.responseNo
        ) {
            result[anchor.sourceResponseNo] = inherited
        }
    }
    return result
}
