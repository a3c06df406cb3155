/*
 * Orders response fetch waiters by their priority's order value, casting both arguments to
 * ResponseFetchWaiter.
 */
package jp.zalvavo.core.repository

private class ResponseFetchWaiterPriorityComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        (a as ThreadRepository.ResponseFetchWaiter).priority.order,
        (b as ThreadRepository.ResponseFetchWaiter).priority.order,
    )
}
