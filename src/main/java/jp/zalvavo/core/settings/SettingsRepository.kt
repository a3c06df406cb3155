/*
 * Keeps the app's preferences in one private SharedPreferences file and mirrors each user-facing
 * setting in a MutableStateFlow that is exposed read-only. Every setter writes its key with
 * apply() and then updates the matching flow, so observers see the change at once. The loaders run
 * once at construction and fall back to a default when a key is missing or holds an enum name that
 * no longer exists. exportSettings and importSettings move the whole set through a SettingsBackup.
 * The remaining methods track one-shot guide and notice state directly in preferences, with no
 * flow: day-throttled timestamps, shown flags, revision counters and step counters.
 */
package jp.zalvavo.core.settings

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Each instance reads every value when it is built and updates only its own flows, so a second
 * instance on the same file would not see this one's setter calls.
 */
class SettingsRepository(context: Context) {

    /**
     * MODE_PRIVATE limits the file to this app. Every key in the companion object lives in this
     * one file.
     */
    private val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Property initialisers run in declaration order. These loaders read preferences, so
     * preferences must stay declared above them; moving it lower would leave it uninitialised when
     * they run.
     */
    private val _themeMode = MutableStateFlow(loadThemeMode())
    /**
     * The wrapped area id is null when nothing is stored, and HomeInitialAreaPreference carries
     * that null as is.
     */
    private val _homeInitialArea = MutableStateFlow(HomeInitialAreaPreference(loadHomeInitialArea()))
    private val _listDisplayDensity = MutableStateFlow(loadListDisplayDensity())
    private val _readerBodySize = MutableStateFlow(loadReaderBodySize())
    private val _replyTreeDisplayMode = MutableStateFlow(loadReplyTreeDisplayMode())
    /**
     * Only the title mode is stored for the header. loadReaderTitleMode resolves it from the mode
     * string or from the older boolean key.
     */
    private val _readerHeaderPreference = MutableStateFlow(
        ReaderHeaderPreference(titleMode = loadReaderTitleMode())
    )
    private val _readerInitialPosition = MutableStateFlow(loadReaderInitialPosition())
    /**
     * The two resume positions share one loader but have different fallbacks: Previous for normal
     * reading and New for patrol.
     */
    private val _normalReaderPosition = MutableStateFlow(
        loadResumePosition(KEY_NORMAL_READER_POSITION, ReaderResumePosition.Previous)
    )
    private val _patrolReaderPosition = MutableStateFlow(
        loadResumePosition(KEY_PATROL_READER_POSITION, ReaderResumePosition.New)
    )
    /**
     * A missing key reads as false, so both auto-favorite options start disabled.
     */
    private val _autoFavoriteNextThread = MutableStateFlow(
        preferences.getBoolean(KEY_AUTO_FAVORITE_NEXT_THREAD, false)
    )
    private val _autoUnfavoritePreviousThread = MutableStateFlow(
        preferences.getBoolean(KEY_AUTO_UNFAVORITE_PREVIOUS_THREAD, false)
    )
    private val _ngDisplayMode = MutableStateFlow(loadNgDisplayMode())
    private val _duplicateResponseNgEnabled = MutableStateFlow(loadDuplicateResponseNgEnabled())
    private val _longResponseCollapseThreshold = MutableStateFlow(
        loadLongResponseCollapseThreshold()
    )

    /**
     * Callers get read-only views; every change must go through a setter so that the stored value
     * and the flow stay in step.
     */
    val themeMode: StateFlow<ThemeMode> = _themeMode.asStateFlow()
    val homeInitialArea: StateFlow<HomeInitialAreaPreference> = _homeInitialArea.asStateFlow()
    val listDisplayDensity: StateFlow<ListDisplayDensity> = _listDisplayDensity.asStateFlow()
    val readerBodySize: StateFlow<ReaderBodySize> = _readerBodySize.asStateFlow()
    val replyTreeDisplayMode: StateFlow<ReplyTreeDisplayMode> = _replyTreeDisplayMode.asStateFlow()
    val readerHeaderPreference: StateFlow<ReaderHeaderPreference> = _readerHeaderPreference.asStateFlow()
    val readerInitialPosition: StateFlow<ReaderInitialPosition> = _readerInitialPosition.asStateFlow()
    val normalReaderPosition: StateFlow<ReaderResumePosition> = _normalReaderPosition.asStateFlow()
    val patrolReaderPosition: StateFlow<ReaderResumePosition> = _patrolReaderPosition.asStateFlow()
    val autoFavoriteNextThread: StateFlow<Boolean> = _autoFavoriteNextThread.asStateFlow()
    val autoUnfavoritePreviousThread: StateFlow<Boolean> = _autoUnfavoritePreviousThread.asStateFlow()
    val ngDisplayMode: StateFlow<NgDisplayMode> = _ngDisplayMode.asStateFlow()
    val duplicateResponseNgEnabled: StateFlow<Boolean> =
        _duplicateResponseNgEnabled.asStateFlow()
    val longResponseCollapseThreshold: StateFlow<LongResponseCollapseThreshold> =
        _longResponseCollapseThreshold.asStateFlow()

    /**
     * Enums are stored by their name. Renaming a constant makes the old stored name fail valueOf
     * at the next load, and the setting falls back to its default.
     */
    fun setThemeMode(mode: ThemeMode) {
        preferences.edit().putString(KEY_THEME_MODE, mode.name).apply()
        _themeMode.value = mode
    }

    /**
     * Passing null to putString removes the key in SharedPreferences, so a null id clears the
     * stored area and the next load also yields null.
     */
    fun setHomeInitialArea(areaId: String?) {
        preferences.edit().putString(KEY_HOME_INITIAL_AREA_ID, areaId).apply()
        _homeInitialArea.value = HomeInitialAreaPreference(areaId)
    }

    /**
     * Not backed by a flow; the value is read from preferences on every call and is null until
     * setLastHomeAreaId has run once.
     */
    fun getLastHomeAreaId(): String? {
        return preferences.getString(KEY_LAST_HOME_AREA_ID, null)
    }

    fun setLastHomeAreaId(areaId: String) {
        preferences.edit().putString(KEY_LAST_HOME_AREA_ID, areaId).apply()
    }

    fun setListDisplayDensity(density: ListDisplayDensity) {
        preferences.edit().putString(KEY_LIST_DISPLAY_DENSITY, density.name).apply()
        _listDisplayDensity.value = density
    }

    fun setReaderBodySize(size: ReaderBodySize) {
        preferences.edit().putString(KEY_READER_BODY_SIZE, size.name).apply()
        _readerBodySize.value = size
    }

    fun setReplyTreeDisplayMode(mode: ReplyTreeDisplayMode) {
        preferences.edit().putString(KEY_REPLY_TREE_DISPLAY_MODE, mode.name).apply()
        _replyTreeDisplayMode.value = mode
    }

    /**
     * Maps the older on/off switch onto the title modes: true becomes Compact and false becomes
     * Normal.
     */
    fun setCompactReaderTitle(enabled: Boolean) {
        setReaderTitleMode(if (enabled) ReaderTitleMode.Compact else ReaderTitleMode.Normal)
    }

    /**
     * The boolean is written alongside the mode string so that loadReaderTitleMode's fallback
     * agrees with the mode if the string later cannot be parsed. Any mode other than Normal counts
     * as compact.
     */
    fun setReaderTitleMode(mode: ReaderTitleMode) {
        preferences.edit()
            .putString(KEY_READER_TITLE_MODE, mode.name)
            .putBoolean(KEY_COMPACT_READER_TITLE, mode != ReaderTitleMode.Normal)
            .apply()
        _readerHeaderPreference.value = ReaderHeaderPreference(titleMode = mode)
    }

    fun setReaderInitialPosition(position: ReaderInitialPosition) {
        preferences.edit().putString(KEY_READER_INITIAL_POSITION, position.name).apply()
        _readerInitialPosition.value = position
    }

    fun setAutoFavoriteNextThread(enabled: Boolean) {
        preferences.edit().putBoolean(KEY_AUTO_FAVORITE_NEXT_THREAD, enabled).apply()
        _autoFavoriteNextThread.value = enabled
    }

    fun setNormalReaderPosition(position: ReaderResumePosition) {
        preferences.edit().putString(KEY_NORMAL_READER_POSITION, position.name).apply()
        _normalReaderPosition.value = position
    }

    fun setPatrolReaderPosition(position: ReaderResumePosition) {
        preferences.edit().putString(KEY_PATROL_READER_POSITION, position.name).apply()
        _patrolReaderPosition.value = position
    }

    fun setAutoUnfavoritePreviousThread(enabled: Boolean) {
        preferences.edit().putBoolean(KEY_AUTO_UNFAVORITE_PREVIOUS_THREAD, enabled).apply()
        _autoUnfavoritePreviousThread.value = enabled
    }

    fun setNgDisplayMode(mode: NgDisplayMode) {
        preferences.edit().putString(KEY_NG_DISPLAY_MODE, mode.name).apply()
        _ngDisplayMode.value = mode
    }

    /**
     * Returns whether anything changed. Setting the current value skips the write, leaves the flow
     * alone and returns false, so callers can skip follow-up work.
     */
    fun setDuplicateResponseNgEnabled(enabled: Boolean): Boolean {
        if (_duplicateResponseNgEnabled.value == enabled) return false
        preferences.edit().putBoolean(KEY_DUPLICATE_RESPONSE_NG_ENABLED, enabled).apply()
        _duplicateResponseNgEnabled.value = enabled
        return true
    }

    fun setLongResponseCollapseThreshold(threshold: LongResponseCollapseThreshold) {
        preferences.edit().putString(KEY_LONG_RESPONSE_COLLAPSE_THRESHOLD, threshold.name).apply()
        _longResponseCollapseThreshold.value = threshold
    }

    /**
     * Builds the snapshot from the in-memory flows, not from storage. compactReaderTitle is
     * derived with the same not-Normal rule that setReaderTitleMode uses.
     */
    fun exportSettings(): SettingsBackup {
        return SettingsBackup(
            themeMode = _themeMode.value,
            homeInitialAreaId = _homeInitialArea.value.areaId,
            listDisplayDensity = _listDisplayDensity.value,
            readerBodySize = _readerBodySize.value,
            compactReaderTitle = _readerHeaderPreference.value.titleMode != ReaderTitleMode.Normal,
            readerTitleMode = _readerHeaderPreference.value.titleMode,
            readerInitialPosition = _readerInitialPosition.value,
            normalReaderPosition = _normalReaderPosition.value,
            patrolReaderPosition = _patrolReaderPosition.value,
            autoFavoriteNextThread = _autoFavoriteNextThread.value,
            autoUnfavoritePreviousThread = _autoUnfavoritePreviousThread.value,
            ngDisplayMode = _ngDisplayMode.value,
            duplicateResponseNgEnabled = _duplicateResponseNgEnabled.value,
            longResponseCollapseThreshold = _longResponseCollapseThreshold.value,
            replyTreeDisplayMode = _replyTreeDisplayMode.value
        )
    }

    /**
     * All non-null fields go into one editor and one apply(). The title mode again writes the
     * derived compact boolean so that the two keys stay consistent.
     */
    fun importSettings(backup: SettingsBackup) {
        preferences.edit()
            .putString(KEY_THEME_MODE, backup.themeMode.name)
            .putString(KEY_LIST_DISPLAY_DENSITY, backup.listDisplayDensity.name)
            .putString(KEY_READER_BODY_SIZE, backup.readerBodySize.name)
            .putString(KEY_REPLY_TREE_DISPLAY_MODE, backup.replyTreeDisplayMode.name)
            .putString(KEY_READER_INITIAL_POSITION, backup.readerInitialPosition.name)
            .putString(KEY_NORMAL_READER_POSITION, backup.normalReaderPosition.name)
            .putString(KEY_PATROL_READER_POSITION, backup.patrolReaderPosition.name)
            .putBoolean(KEY_AUTO_FAVORITE_NEXT_THREAD, backup.autoFavoriteNextThread)
            .putBoolean(
                KEY_AUTO_UNFAVORITE_PREVIOUS_THREAD,
                backup.autoUnfavoritePreviousThread
            )
            .putString(KEY_NG_DISPLAY_MODE, backup.ngDisplayMode.name)
            .putBoolean(
                KEY_DUPLICATE_RESPONSE_NG_ENABLED,
                backup.duplicateResponseNgEnabled
            )
            .putString(
                KEY_LONG_RESPONSE_COLLAPSE_THRESHOLD,
                backup.longResponseCollapseThreshold.name
            )
            .putString(KEY_READER_TITLE_MODE, backup.readerTitleMode.name)
            .putBoolean(
                KEY_COMPACT_READER_TITLE,
                backup.readerTitleMode != ReaderTitleMode.Normal
            )
            .apply()
        // The area id is nullable, so it is handled apart from the batch: null removes the key,
        // and the next load then reads no area.
        if (backup.homeInitialAreaId == null) {
            preferences.edit().remove(KEY_HOME_INITIAL_AREA_ID).apply()
        } else {
            preferences.edit().putString(
                KEY_HOME_INITIAL_AREA_ID,
                backup.homeInitialAreaId
            ).apply()
        }
        // Flows are updated only after storage has been written. Each assignment emits on its own,
        // so a collector watching several flows can briefly see a mix of old and new values.
        _themeMode.value = backup.themeMode
        _homeInitialArea.value = HomeInitialAreaPreference(backup.homeInitialAreaId)
        _listDisplayDensity.value = backup.listDisplayDensity
        _readerBodySize.value = backup.readerBodySize
        _replyTreeDisplayMode.value = backup.replyTreeDisplayMode
        _readerHeaderPreference.value = ReaderHeaderPreference(
            titleMode = backup.readerTitleMode
        )
        _readerInitialPosition.value = backup.readerInitialPosition
        _normalReaderPosition.value = backup.normalReaderPosition
        _patrolReaderPosition.value = backup.patrolReaderPosition
        _autoFavoriteNextThread.value = backup.autoFavoriteNextThread
        _autoUnfavoritePreviousThread.value = backup.autoUnfavoritePreviousThread
        _ngDisplayMode.value = backup.ngDisplayMode
        _duplicateResponseNgEnabled.value = backup.duplicateResponseNgEnabled
        _longResponseCollapseThreshold.value = backup.longResponseCollapseThreshold
    }

    /**
     * A stored 0 means never shown or reset, and returns true. Otherwise at least one day must
     * have passed: last at 1,000,000 and now at 87,399,999 gives a gap of 86,399,999 and false,
     * while 87,400,000 gives true. A now earlier than the stored time gives a negative gap and
     * false.
     */
    fun shouldShowAppOpenAd(now: Long = System.currentTimeMillis()): Boolean {
        val lastShownAt = preferences.getLong(KEY_LAST_APP_OPEN_AD_SHOWN_AT, 0L)
        return lastShownAt <= 0L || now - lastShownAt >= ONE_DAY_MILLIS
    }

    /**
     * shouldShowAppOpenAd records nothing itself, so this must be called after a show or the check
     * keeps returning true.
     */
    fun markAppOpenAdShown(now: Long = System.currentTimeMillis()) {
        preferences.edit().putLong(KEY_LAST_APP_OPEN_AD_SHOWN_AT, now).apply()
    }

    /**
     * Writing 0 hits the "never shown" branch, so the next check returns true regardless of the
     * time.
     */
    fun resetAppOpenAdShownAt() {
        preferences.edit().putLong(KEY_LAST_APP_OPEN_AD_SHOWN_AT, 0L).apply()
    }

    /**
     * 保存済み返信の期限管理を、永続化した実行時刻を使って 24 時間に 1 回へ絞る。
     * 返り値が true の時だけ実行し、その時刻を記録する。
     */
    fun consumeShouldRunResponseRetentionMaintenance(
        now: Long = System.currentTimeMillis()
    ): Boolean {
        // 0 means never run, so the first call always returns true and stores now. After a run at
        // T, calls before T + 86,400,000 return false.
        val lastRunAt = preferences.getLong(KEY_LAST_RESPONSE_RETENTION_MAINTENANCE_AT, 0L)
        if (lastRunAt > 0L && now - lastRunAt < ONE_DAY_MILLIS) {
            return false
        }
        preferences.edit().putLong(KEY_LAST_RESPONSE_RETENTION_MAINTENANCE_AT, now).apply()
        return true
    }

    /**
     * One-shot: the first call returns true and stores the flag, and every later call returns
     * false until resetReaderGuides clears it.
     */
    fun consumeShouldShowReaderQuickBarGuide(): Boolean {
        val shown = preferences.getBoolean(KEY_READER_QUICK_BAR_GUIDE_SHOWN, false)
        val shouldShow = !shown
        if (!shown) {
            preferences.edit().putBoolean(KEY_READER_QUICK_BAR_GUIDE_SHOWN, true).apply()
        }
        return shouldShow
    }

    fun consumeShouldShowPatrolSwipeGuide(): Boolean {
        val shown = preferences.getBoolean(KEY_PATROL_SWIPE_GUIDE_SHOWN, false)
        val shouldShow = !shown
        if (!shown) {
            preferences.edit().putBoolean(KEY_PATROL_SWIPE_GUIDE_SHOWN, true).apply()
        }
        return shouldShow
    }

    fun consumeShouldShowFavoriteRefreshGuide(): Boolean {
        // クイックバーか巡回スワイプのガイドを見たことがあるユーザーは、
        // 既読印が未保存でも導入済みとして扱い、このガイドを出さない。
        if (!preferences.contains(KEY_FAVORITE_REFRESH_GUIDE_SHOWN) &&
            (preferences.getBoolean(KEY_READER_QUICK_BAR_GUIDE_SHOWN, false) ||
                preferences.getBoolean(KEY_PATROL_SWIPE_GUIDE_SHOWN, false))
        ) {
            // Storing the flag here means later calls find the key present, skip this branch and
            // return false through the normal path below.
            preferences.edit().putBoolean(KEY_FAVORITE_REFRESH_GUIDE_SHOWN, true).apply()
            return false
        }
        // Normal one-shot path for users who have seen neither of the other two guides.
        val shown = preferences.getBoolean(KEY_FAVORITE_REFRESH_GUIDE_SHOWN, false)
        val shouldShow = !shown
        if (!shown) {
            preferences.edit().putBoolean(KEY_FAVORITE_REFRESH_GUIDE_SHOWN, true).apply()
        }
        return shouldShow
    }

    /**
     * Shown while neither the acknowledged nor the suppressed revision has reached the current
     * one; both read 0 when unset. Raising FAVORITE_GROUP_GUIDE_REVISION to 2 would show it again
     * to users who stored 1.
     */
    fun shouldShowFavoriteGroupReleaseGuide(): Boolean {
        val acknowledgedRevision = preferences.getInt(KEY_FAVORITE_GROUP_GUIDE_ACK_REVISION, 0)
        val suppressedRevision =
            preferences.getInt(KEY_FAVORITE_GROUP_GUIDE_SUPPRESSED_REVISION, 0)
        return acknowledgedRevision < FAVORITE_GROUP_GUIDE_REVISION &&
            suppressedRevision < FAVORITE_GROUP_GUIDE_REVISION
    }

    /**
     * The acknowledgement is always written, and suppression only on skip. Both go through one
     * editor, so they are applied together.
     */
    fun finishFavoriteGroupReleaseGuide(skipped: Boolean) {
        val editor = preferences.edit()
            .putInt(KEY_FAVORITE_GROUP_GUIDE_ACK_REVISION, FAVORITE_GROUP_GUIDE_REVISION)
        if (skipped) {
            editor.putInt(
                KEY_FAVORITE_GROUP_GUIDE_SUPPRESSED_REVISION,
                FAVORITE_GROUP_GUIDE_REVISION
            )
        }
        editor.apply()
    }

    /**
     * The swipe guide comes after the release guide: it needs the release guide acknowledged and
     * not skipped, and shows until its own revision is recorded.
     */
    fun shouldShowFavoriteGroupSwipeGuide(): Boolean {
        val acknowledgedRevision = preferences.getInt(KEY_FAVORITE_GROUP_GUIDE_ACK_REVISION, 0)
        val suppressedRevision =
            preferences.getInt(KEY_FAVORITE_GROUP_GUIDE_SUPPRESSED_REVISION, 0)
        val swipeRevision =
            preferences.getInt(KEY_FAVORITE_GROUP_SWIPE_GUIDE_ACK_REVISION, 0)
        return acknowledgedRevision >= FAVORITE_GROUP_GUIDE_REVISION &&
            suppressedRevision < FAVORITE_GROUP_GUIDE_REVISION &&
            swipeRevision < FAVORITE_GROUP_GUIDE_REVISION
    }

    fun finishFavoriteGroupSwipeGuide() {
        preferences.edit()
            .putInt(
                KEY_FAVORITE_GROUP_SWIPE_GUIDE_ACK_REVISION,
                FAVORITE_GROUP_GUIDE_REVISION
            )
            .apply()
    }

    fun pendingReaderResumeGuideStep(): Int? {
        // お気に入りグループのガイドを完了し、スキップしていない場合だけ表示する。
        if (preferences.getInt(KEY_FAVORITE_GROUP_GUIDE_ACK_REVISION, 0) <
            FAVORITE_GROUP_GUIDE_REVISION ||
            preferences.getInt(KEY_FAVORITE_GROUP_GUIDE_SUPPRESSED_REVISION, 0) >=
            FAVORITE_GROUP_GUIDE_REVISION
        ) {
            return null
        }
        // Steps 0 and 1 are pending, and 2 means done. A stored 2, or any other value outside
        // 0..1, returns null.
        val step = preferences.getInt(KEY_READER_RESUME_GUIDE_STEP, 0)
        return step.takeIf { it in 0 until 2 }
    }

    /**
     * Without a skip the step advances by one and is capped at 2: 0 becomes 1, 1 becomes 2, and 2
     * stays 2. A skip jumps straight to the done value.
     */
    fun advanceReaderResumeGuide(skipped: Boolean) {
        // スキップ時は完了 step まで飛ばす
        val step = if (skipped) {
            2
        } else {
            (preferences.getInt(KEY_READER_RESUME_GUIDE_STEP, 0) + 1)
                .coerceAtMost(2)
        }
        preferences.edit().putInt(KEY_READER_RESUME_GUIDE_STEP, step).apply()
    }

    /**
     * Uses the same acknowledged and suppressed revision scheme as the favorite group release
     * guide, keyed to OVERSEAS_GUIDE_REVISION.
     */
    fun shouldShowOverseasReleaseGuide(): Boolean {
        val acknowledgedRevision = preferences.getInt(KEY_OVERSEAS_GUIDE_ACK_REVISION, 0)
        val suppressedRevision = preferences.getInt(KEY_OVERSEAS_GUIDE_SUPPRESSED_REVISION, 0)
        return acknowledgedRevision < OVERSEAS_GUIDE_REVISION &&
            suppressedRevision < OVERSEAS_GUIDE_REVISION
    }

    /**
     * Acknowledges always and suppresses only on skip, in one apply(), so
     * shouldShowOverseasCountryGuide sees both at once.
     */
    fun finishOverseasReleaseGuide(skipped: Boolean) {
        val editor = preferences.edit()
            .putInt(KEY_OVERSEAS_GUIDE_ACK_REVISION, OVERSEAS_GUIDE_REVISION)
        if (skipped) {
            editor.putInt(KEY_OVERSEAS_GUIDE_SUPPRESSED_REVISION, OVERSEAS_GUIDE_REVISION)
        }
        editor.apply()
    }

    /**
     * The country guide is gated like the favorite group swipe guide: the release guide must be
     * acknowledged and not skipped, and the country revision must not yet be recorded.
     */
    fun shouldShowOverseasCountryGuide(): Boolean {
        val acknowledgedRevision = preferences.getInt(KEY_OVERSEAS_GUIDE_ACK_REVISION, 0)
        val suppressedRevision = preferences.getInt(KEY_OVERSEAS_GUIDE_SUPPRESSED_REVISION, 0)
        val countryRevision = preferences.getInt(KEY_OVERSEAS_COUNTRY_GUIDE_ACK_REVISION, 0)
        return acknowledgedRevision >= OVERSEAS_GUIDE_REVISION &&
            suppressedRevision < OVERSEAS_GUIDE_REVISION &&
            countryRevision < OVERSEAS_GUIDE_REVISION
    }

    fun finishOverseasCountryGuide() {
        preferences.edit().putInt(KEY_OVERSEAS_COUNTRY_GUIDE_ACK_REVISION, OVERSEAS_GUIDE_REVISION).apply()
    }

    /**
     * An exact string comparison. With nothing stored, null differs from any name, so the first
     * run returns true, and so does any different name, lower ones included.
     */
    fun shouldNotifyNewVersion(versionName: String): Boolean {
        return preferences.getString(KEY_LAST_NOTIFIED_VERSION, null) != versionName
    }

    /**
     * The caller records the name after notifying. shouldNotifyNewVersion does not write anything.
     */
    fun markNewVersionNotified(versionName: String) {
        preferences.edit().putString(KEY_LAST_NOTIFIED_VERSION, versionName).apply()
    }

    /**
     * Clears only guide state. Settings, the version marker and both timestamps are left as they
     * are. Keys get 0 or false rather than being removed, so consumeShouldShowFavoriteRefreshGuide
     * finds its key present, skips the migration branch and shows its guide again.
     */
    fun resetReaderGuides() {
        preferences.edit()
            .putInt(KEY_RESPONSE_SEARCH_GUIDE_STEP, 0)
            .putBoolean(KEY_RESPONSE_SEARCH_GUIDE_SUPPRESSED, false)
            .putInt(KEY_READER_RESUME_GUIDE_STEP, 0)
            .putBoolean(KEY_READER_QUICK_BAR_GUIDE_SHOWN, false)
            .putBoolean(KEY_PATROL_SWIPE_GUIDE_SHOWN, false)
            .putBoolean(KEY_FAVORITE_REFRESH_GUIDE_SHOWN, false)
            .putInt(KEY_FAVORITE_GROUP_GUIDE_ACK_REVISION, 0)
            .putInt(KEY_FAVORITE_GROUP_GUIDE_SUPPRESSED_REVISION, 0)
            .putInt(KEY_FAVORITE_GROUP_SWIPE_GUIDE_ACK_REVISION, 0)
            .putInt(KEY_OVERSEAS_GUIDE_ACK_REVISION, 0)
            .putInt(KEY_OVERSEAS_GUIDE_SUPPRESSED_REVISION, 0)
            .putInt(KEY_OVERSEAS_COUNTRY_GUIDE_ACK_REVISION, 0)
            .apply()
    }

    /**
     * A missing key returns the default directly. An unknown name makes valueOf throw
     * IllegalArgumentException, which runCatching turns into the same default.
     */
    private fun loadThemeMode(): ThemeMode {
        val rawValue = preferences.getString(KEY_THEME_MODE, null) ?: return ThemeMode.System
        return runCatching { ThemeMode.valueOf(rawValue) }.getOrDefault(ThemeMode.System)
    }

    private fun loadHomeInitialArea(): String? {
        return preferences.getString(KEY_HOME_INITIAL_AREA_ID, null)
    }

    private fun loadListDisplayDensity(): ListDisplayDensity {
        val rawValue = preferences.getString(KEY_LIST_DISPLAY_DENSITY, null)
            ?: return ListDisplayDensity.Standard
        return runCatching { ListDisplayDensity.valueOf(rawValue) }
            .getOrDefault(ListDisplayDensity.Standard)
    }

    private fun loadReaderBodySize(): ReaderBodySize {
        val rawValue = preferences.getString(KEY_READER_BODY_SIZE, null)
            ?: return ReaderBodySize.Standard
        return runCatching { ReaderBodySize.valueOf(rawValue) }
            .getOrDefault(ReaderBodySize.Standard)
    }

    private fun loadReplyTreeDisplayMode(): ReplyTreeDisplayMode {
        val rawValue = preferences.getString(KEY_REPLY_TREE_DISPLAY_MODE, null)
            ?: return ReplyTreeDisplayMode.Branches
        return runCatching { ReplyTreeDisplayMode.valueOf(rawValue) }
            .getOrDefault(ReplyTreeDisplayMode.Branches)
    }

    /**
     * The mode string wins when it parses. A missing or unknown string falls back to the older
     * boolean, and with neither key present the result is Normal.
     */
    private fun loadReaderTitleMode(): ReaderTitleMode {
        val rawValue = preferences.getString(KEY_READER_TITLE_MODE, null)
        if (rawValue != null) {
            runCatching { ReaderTitleMode.valueOf(rawValue) }
                .getOrNull()?.let { return it }
        }
        return if (preferences.getBoolean(KEY_COMPACT_READER_TITLE, false)) {
            ReaderTitleMode.Compact
        } else {
            ReaderTitleMode.Normal
        }
    }

    private fun loadReaderInitialPosition(): ReaderInitialPosition {
        val rawValue = preferences.getString(KEY_READER_INITIAL_POSITION, null)
            ?: return ReaderInitialPosition.Head
        return runCatching { ReaderInitialPosition.valueOf(rawValue) }
            .getOrDefault(ReaderInitialPosition.Head)
    }

    private fun loadNgDisplayMode(): NgDisplayMode {
        val rawValue = preferences.getString(KEY_NG_DISPLAY_MODE, null)
            ?: return NgDisplayMode.Collapsed
        return runCatching { NgDisplayMode.valueOf(rawValue) }
            .getOrDefault(NgDisplayMode.Collapsed)
    }

    /** 未完了の応答検索ガイド step を返す。完了 or スキップ済みなら null。 */
    fun pendingResponseSearchGuideStep(): Int? {
        // Suppression wins over the step, so a skipped guide stays hidden whatever step is stored.
        if (preferences.getBoolean(KEY_RESPONSE_SEARCH_GUIDE_SUPPRESSED, false)) return null
        // Steps 0 and 1 are pending, and 2 or any other value returns null.
        return preferences.getInt(KEY_RESPONSE_SEARCH_GUIDE_STEP, 0)
            .takeIf { it in 0 until 2 }
    }

    fun advanceResponseSearchGuide(skipped: Boolean, compact: Boolean) {
        // A skip or compact mode finishes at once with 2. Otherwise the pending step advances: 0
        // becomes 1 and 1 becomes 2, while a null from a finished or suppressed guide becomes (2 +
        // 1), which is capped back to 2.
        val step = when {
            skipped || compact -> 2
            else -> ((pendingResponseSearchGuideStep() ?: 2) + 1)
                .coerceAtMost(2)
        }
        // The suppressed flag is overwritten with skipped on every call, so the most recent call
        // decides it.
        preferences.edit()
            .putInt(KEY_RESPONSE_SEARCH_GUIDE_STEP, step)
            .putBoolean(KEY_RESPONSE_SEARCH_GUIDE_SUPPRESSED, skipped)
            .apply()
    }

    /**
     * Shared by normal and patrol resume positions. A missing key or an unknown name both yield
     * the fallback that the caller passes in.
     */
    private fun loadResumePosition(
        key: String,
        fallback: ReaderResumePosition
    ): ReaderResumePosition {
        val rawValue = preferences.getString(key, null) ?: return fallback
        return runCatching { ReaderResumePosition.valueOf(rawValue) }
            .getOrDefault(fallback)
    }

    /**
     * A missing key reads as false, so duplicate-response NG starts disabled.
     */
    private fun loadDuplicateResponseNgEnabled(): Boolean {
        return preferences.getBoolean(KEY_DUPLICATE_RESPONSE_NG_ENABLED, false)
    }

    /**
     * Off is the default both when the key is absent and when the stored name is unknown.
     */
    private fun loadLongResponseCollapseThreshold(): LongResponseCollapseThreshold {
        val rawValue = preferences.getString(KEY_LONG_RESPONSE_COLLAPSE_THRESHOLD, null)
            ?: return LongResponseCollapseThreshold.Off
        return runCatching { LongResponseCollapseThreshold.valueOf(rawValue) }
            .getOrDefault(LongResponseCollapseThreshold.Off)
    }

    /**
     * The key strings are the names stored on disk. Changing one orphans its saved value, which
     * then loads as the default.
     */
    private companion object {
        /**
         * Changing the file name points the repository at a different, empty file, so every
         * setting and guide state would start from its default.
         */
        const val PREFS_NAME = "zalvavo-settings"
        const val KEY_THEME_MODE = "theme_mode"
        const val KEY_HOME_INITIAL_AREA_ID = "home_initial_area_id"
        const val KEY_LIST_DISPLAY_DENSITY = "list_display_density"
        const val KEY_READER_BODY_SIZE = "reader_body_size"
        const val KEY_REPLY_TREE_DISPLAY_MODE = "reply_tree_display_mode"
        const val KEY_COMPACT_READER_TITLE = "compact_reader_title"
        const val KEY_READER_TITLE_MODE = "reader_title_mode"
        const val KEY_READER_INITIAL_POSITION = "reader_initial_position"
        const val KEY_NORMAL_READER_POSITION = "normal_reader_position"
        const val KEY_PATROL_READER_POSITION = "patrol_reader_position"
        const val KEY_AUTO_FAVORITE_NEXT_THREAD = "auto_favorite_next_thread"
        const val KEY_AUTO_UNFAVORITE_PREVIOUS_THREAD = "auto_unfavorite_previous_thread"
        const val KEY_NG_DISPLAY_MODE = "ng_display_mode"
        const val KEY_DUPLICATE_RESPONSE_NG_ENABLED = "duplicate_response_ng_enabled"
        const val KEY_LONG_RESPONSE_COLLAPSE_THRESHOLD =
            "long_response_collapse_threshold"
        const val KEY_LAST_APP_OPEN_AD_SHOWN_AT = "last_app_open_ad_shown_at"
        const val KEY_LAST_RESPONSE_RETENTION_MAINTENANCE_AT =
            "last_response_retention_maintenance_at"
        const val KEY_READER_QUICK_BAR_GUIDE_SHOWN = "reader_quick_bar_guide_shown"
        const val KEY_PATROL_SWIPE_GUIDE_SHOWN = "patrol_swipe_guide_shown"
        const val KEY_FAVORITE_GROUP_GUIDE_ACK_REVISION =
            "favorite_group_guide_ack_revision"
        const val KEY_FAVORITE_GROUP_GUIDE_SUPPRESSED_REVISION =
            "favorite_group_guide_suppressed_revision"
        const val KEY_FAVORITE_GROUP_SWIPE_GUIDE_ACK_REVISION =
            "favorite_group_swipe_guide_ack_revision"
        const val KEY_READER_RESUME_GUIDE_STEP =
            "reader_resume_guide_step"
        const val KEY_FAVORITE_REFRESH_GUIDE_SHOWN = "favorite_refresh_guide_shown"
        const val KEY_RESPONSE_SEARCH_GUIDE_STEP = "response_search_guide_step"
        const val KEY_RESPONSE_SEARCH_GUIDE_SUPPRESSED = "response_search_guide_suppressed"
        const val KEY_OVERSEAS_GUIDE_ACK_REVISION = "overseas_guide_ack_revision"
        const val KEY_OVERSEAS_GUIDE_SUPPRESSED_REVISION =
            "overseas_guide_suppressed_revision"
        const val KEY_OVERSEAS_COUNTRY_GUIDE_ACK_REVISION =
            "overseas_country_guide_ack_revision"
        /**
         * Both guide revisions are compared against stored ints that read 0 when unset, so a value
         * of 1 makes every user who has not yet recorded a revision see these guides.
         */
        const val OVERSEAS_GUIDE_REVISION = 1
        const val FAVORITE_GROUP_GUIDE_REVISION = 1
        const val KEY_LAST_NOTIFIED_VERSION = "last_notified_version"
        const val KEY_LAST_HOME_AREA_ID = "last_home_area_id"
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds. This value is shared by the app open ad
         * throttle and the retention maintenance throttle.
         */
        const val ONE_DAY_MILLIS = 24L * 60L * 60L * 1000L
    }
}
