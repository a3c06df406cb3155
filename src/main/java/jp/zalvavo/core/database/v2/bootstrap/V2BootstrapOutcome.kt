/*
 * Names the three ways a bootstrap can end ready.
 */
package jp.zalvavo.core.database.v2.bootstrap

enum class V2BootstrapOutcome {
    Migrated,
    AlreadyReady,
    NewInstall
}
