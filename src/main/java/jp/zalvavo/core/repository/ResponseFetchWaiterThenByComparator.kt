/*
 * Breaks ties from the wrapped comparator by ResponseFetchWaiter sequence.
 */
package jp.zalvavo.core.repository

private class ResponseFetchWaiterThenByComparator<T>(
    private val comparator: Comparator<T>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val priorityCompare = comparator.compare(a, b)
        return if (priorityCompare != 0) {
            priorityCompare
        } else {
            // Example: equal priority with sequences 3 and 5 gives a negative result, so sequence
            // 3 sorts first.
            compareValues(
                (a as ThreadRepository.ResponseFetchWaiter).sequence,
                (b as ThreadRepository.ResponseFetchWaiter).sequence,
            )
        }
    }
}
