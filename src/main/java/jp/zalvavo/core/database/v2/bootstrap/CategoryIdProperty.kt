/*
 * Wraps LegacyCategory.categoryId as a property reference object taking one receiver.
 */
package jp.zalvavo.core.database.v2.bootstrap

import kotlin.jvm.internal.PropertyReference1Impl

/** Property reference to [LegacyCategory.categoryId]. */
private object CategoryIdProperty : PropertyReference1Impl(
    LegacyCategory::class.java,
    "categoryId",
    "getCategoryId()Ljava/lang/String;",
    0,
) {
    /**
     * A receiver that is not a LegacyCategory, null included, fails the cast and throws.
     */
    override fun get(receiver: Any?): Any = (receiver as LegacyCategory).categoryId
}
