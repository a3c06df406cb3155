/*
 * Prunes old non-favorite responses only when settings report that retention maintenance should
 * run.
 */
package jp.zalvavo

private suspend fun pruneResponseRetention(container: BsAppContainer) {
    if (container.settingsRepository.consumeShouldRunResponseRetentionMaintenance()) {
        container.threadRepository.pruneOldNonFavoriteResponses()
    }
}
