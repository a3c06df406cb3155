/*
 * Compares two elements by their BackupGroup sortOrder; any other element type throws
 * ClassCastException.
 */
package jp.zalvavo.core.backup

internal class BackupGroupSortOrderComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = (a as BackupGroup).sortOrder.compareTo((b as BackupGroup).sortOrder)
}
