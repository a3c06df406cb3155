/*
 * Startup is in one of three states: loading during a bootstrap phase, ready with a container, or
 * failed.
 */
package jp.zalvavo

import jp.zalvavo.core.database.v2.bootstrap.V2BootstrapPhase
import jp.zalvavo.core.database.v2.bootstrap.V2BootstrapResult

sealed interface AppStartupState {
    /**
     * isMigrating defaults to false when not given.
     */
    data class Loading(
        val phase: V2BootstrapPhase,
        val isMigrating: Boolean = false
    ) : AppStartupState

    data class Ready(val container: BsAppContainer) : AppStartupState

    data class Failed(val failure: V2BootstrapResult.Failed) : AppStartupState
}
