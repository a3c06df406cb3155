/*
 * Keeps a caller-supplied V2Database and HtmlFetcher alongside its own ThreadListExtractor, which
 * is created once for each repository instance.
 */
package jp.zalvavo.core.repository

import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.debug.LegacyThreadIdentityProbe
import jp.zalvavo.core.network.HtmlFetcher
import jp.zalvavo.core.parser.ThreadListExtractor

class ThreadRepository(
    private val database: V2Database,
    private val fetcher: HtmlFetcher
) {
    private val threadListExtractor = ThreadListExtractor()
    private val debugEventSink: DebugEventSink = DebugEventSink.NoOp
    /**
     * A private val set to null, so it stays null for every instance.
     */
    private val legacyThreadIdentityProbe: LegacyThreadIdentityProbe? = null
}
