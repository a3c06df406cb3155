/*
 * True only when the pair's number exceeds the attempted generation held in the IntRef and the
 * pair's flag is false.
 */
package jp.zalvavo.feature.threadreader

import kotlin.jvm.internal.Ref

internal fun isNewerGeneration(
    generation: Pair<Int, Boolean>,
    attemptedGeneration: Ref.IntRef
): Boolean = generation.first > attemptedGeneration.element && !generation.second
