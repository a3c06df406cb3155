/*
 * Bundles a V2Database and ThreadBoardRelocation, both module-visible, with a private
 * RuleBasedThreadRelationExtractor created once per repository.
 */
package jp.zalvavo.core.repository

import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.parser.RuleBasedThreadRelationExtractor

class ThreadRepository(
    internal val database: V2Database,
    internal val boardRelocation: ThreadBoardRelocation,
) {
    private val threadRelationExtractor = RuleBasedThreadRelationExtractor()
}
