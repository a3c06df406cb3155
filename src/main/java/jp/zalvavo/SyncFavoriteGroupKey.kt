/*
 * Copies a non-null effective favorite group key into the state when they differ; a null key
 * leaves the state unchanged.
 */
package jp.zalvavo

import androidx.compose.runtime.MutableState

suspend fun syncFavoriteGroupKey(effectiveFavoriteGroupKey: Long?, state: MutableState<Long?>) {
    if (effectiveFavoriteGroupKey != null && (state.value == null || state.value != effectiveFavoriteGroupKey)) {
        state.value = effectiveFavoriteGroupKey
    }
}
