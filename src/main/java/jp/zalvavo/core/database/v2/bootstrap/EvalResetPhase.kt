/*
 * Names the three stages recorded for a campaign's reset progress.
 */
package jp.zalvavo.core.database.v2.bootstrap

enum class EvalResetPhase { PendingReset, ResetCompleted, MigrationReady }
