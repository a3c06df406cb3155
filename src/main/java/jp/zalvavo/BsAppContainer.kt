/*
 * Builds the app's single object graph of repositories and managers around one V2Database, wiring
 * them in declaration order. Settings and the debug log are created first because the shared
 * fetcher and later repositories take them as dependencies. The catalog, thread and remote search
 * repositories all fetch through the same fetcher, so its policy and debug sink apply to every
 * request. close releases only the database.
 */
package jp.zalvavo

import android.content.Context
import jp.zalvavo.core.ads.AdConsentManager
import jp.zalvavo.core.ads.AppOpenAdManager
import jp.zalvavo.core.backup.ConfigBackupRepository
import jp.zalvavo.core.database.v2.FavoriteGroupRepository
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.database.v2.cleanup.LegacyDatabaseCleanupRepository
import jp.zalvavo.core.debug.DebugLogRepository
import jp.zalvavo.core.debug.LegacyThreadIdentityProbe
import jp.zalvavo.core.network.FetchPolicy
import jp.zalvavo.core.network.OkHttpHtmlFetcher
import jp.zalvavo.core.parser.AnchorParser
import jp.zalvavo.core.parser.RuleBasedAreaExtractor
import jp.zalvavo.core.parser.RuleBasedBoardExtractor
import jp.zalvavo.core.parser.RuleBasedCategoryExtractor
import jp.zalvavo.core.parser.RuleBasedResponseExtractor
import jp.zalvavo.core.parser.RuleBasedThreadListExtractor
import jp.zalvavo.core.parser.RuleBasedThreadRelationExtractor
import jp.zalvavo.core.repository.CatalogRepository
import jp.zalvavo.core.repository.NgWordRepository
import jp.zalvavo.core.repository.RemoteSearchRepository
import jp.zalvavo.core.repository.ThreadRepository
import jp.zalvavo.core.settings.SettingsRepository
import jp.zalvavo.core.version.VersionCheckRepository

/**
 * importedDuringStartup is only stored here and defaults to false when a caller omits it.
 */
class BsAppContainer(
    context: Context,
    private val database: V2Database,
    val importedDuringStartup: Boolean = false
) {
    val legacyDatabaseCleanupRepository = LegacyDatabaseCleanupRepository.getInstance(context)
    val settingsRepository = SettingsRepository(context)
    val debugLogRepository = DebugLogRepository(context)
    /**
     * One fetcher serves every network repository. Each request sends this desktop-browser
     * User-Agent and reports its events to debugLogRepository, which must already be initialized
     * at this point.
     */
    private val fetcher = OkHttpHtmlFetcher(
        policy = FetchPolicy(
            userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/135.0.0.0 Safari/537.36"
        ),
        debugEventSink = debugLogRepository
    )

    val catalogRepository = CatalogRepository(
        database = database,
        fetcher = fetcher,
        areaExtractor = RuleBasedAreaExtractor(),
        categoryExtractor = RuleBasedCategoryExtractor(),
        boardExtractor = RuleBasedBoardExtractor()
    )

    val threadRepository = ThreadRepository(
        database = database,
        fetcher = fetcher,
        threadListExtractor = RuleBasedThreadListExtractor(),
        responseExtractor = RuleBasedResponseExtractor(),
        threadRelationExtractor = RuleBasedThreadRelationExtractor(),
        anchorParser = AnchorParser(),
        duplicateResponseNgEnabledProvider = { settingsRepository.duplicateResponseNgEnabled.value },
        debugEventSink = debugLogRepository,
        legacyThreadIdentityProbe = LegacyThreadIdentityProbe(
            context.getDatabasePath("bs-viewer-v9.db")
        )
    )

    val favoriteGroupRepository = FavoriteGroupRepository(database = database)
    val remoteSearchRepository = RemoteSearchRepository(
        database = database,
        fetcher = fetcher,
        debugEventSink = debugLogRepository
    )
    val ngWordRepository = NgWordRepository(database = database, settingsRepository = settingsRepository)
    val configBackupRepository = ConfigBackupRepository(database = database, settingsRepository = settingsRepository)
    val versionCheckRepository = VersionCheckRepository()
    /**
     * Kept private because it is only handed to appOpenAdManager below.
     */
    private val adConsentManager = AdConsentManager(context)
    val appOpenAdManager = AppOpenAdManager(
        context = context,
        consentManager = adConsentManager,
        debugEventSink = debugLogRepository
    )

    /**
     * Only the database is closed here. Every repository built above shares it, so none of them
     * should be used after this call.
     */
    fun close() {
        database.close()
    }
}
