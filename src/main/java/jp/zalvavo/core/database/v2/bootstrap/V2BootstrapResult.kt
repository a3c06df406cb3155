/*
 * Models a bootstrap result as a closed choice between these two cases.
 */
package jp.zalvavo.core.database.v2.bootstrap

sealed interface V2BootstrapResult {
    data class Ready(val report: V2BootstrapReport) : V2BootstrapResult

    /**
     * Unless a caller sets it, canContinueWithExistingData is false.
     */
    data class Failed(
        val userMessage: String,
        val detail: String,
        val legacyDatabasePreserved: Boolean,
        val retryable: Boolean,
        val canContinueWithExistingData: Boolean = false
    ) : V2BootstrapResult
}
