package jp.zalvavo.core.database.v2

/**
 * One step of the next-thread favorite automation: adding the target or removing the source.
 */
sealed interface NextThreadFavoriteOperationResult {
    class AddTargetSucceeded : NextThreadFavoriteOperationResult

    data class AddTargetSkipped(val reason: String) : NextThreadFavoriteOperationResult

    class RemoveSourceSucceeded : NextThreadFavoriteOperationResult

    data class RemoveSourceSkipped(val reason: String) : NextThreadFavoriteOperationResult
}
