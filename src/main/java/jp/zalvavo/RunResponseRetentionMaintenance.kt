/*
 * Prunes old non-favorite responses only when the consumed settings flag says maintenance is due.
 */
package jp.zalvavo

internal suspend fun runResponseRetentionMaintenance(appContainer: BsAppContainer) {
    if (appContainer.settingsRepository.consumeShouldRunResponseRetentionMaintenance()) {
        appContainer.threadRepository.pruneOldNonFavoriteResponses()
    }
}
