/*
 * Wraps LegacyCategory.sortOrder as a property reference object taking one receiver.
 */
package jp.zalvavo.core.database.v2.bootstrap

import kotlin.jvm.internal.PropertyReference1Impl

/** Property reference to [LegacyCategory.sortOrder]. */
private object SortOrderProperty : PropertyReference1Impl(
    LegacyCategory::class.java,
    "sortOrder",
    "getSortOrder()I",
    0,
) {
    override fun get(receiver: Any?): Any = (receiver as LegacyCategory).sortOrder
}
