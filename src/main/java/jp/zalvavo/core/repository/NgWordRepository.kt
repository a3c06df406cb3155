/*
 * Stores NG keyword rules in the V2 database and the duplicate-response NG switch in settings.
 * Each write checks its input, then changes rows in a Room transaction and calls incrementVersion
 * with the current time. Validation and NgRegex.normalize run before the transaction, and the row
 * read earlier is read again inside it.
 */
package jp.zalvavo.core.repository

import androidx.room.withTransaction
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.database.v2.V2NgKeywordEntity
import jp.zalvavo.core.ng.NgMatchType
import jp.zalvavo.core.ng.NgRegex
import jp.zalvavo.core.ng.NgWordLimits
import jp.zalvavo.core.settings.SettingsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

class NgWordRepository(
    @PublishedApi
    internal val database: V2Database,
    private val settingsRepository: SettingsRepository,
) {
    /**
     * A stored matchType token that fromToken cannot resolve does not fail the stream. That row
     * gets a fixed error message in regexError instead. flowOn moves the mapping and NgRegex
     * checks onto Dispatchers.Default.
     */
    fun observeKeywords(): Flow<List<NgKeywordItem>> = database.ngWordDao().observeKeywords()
        .map { rows ->
            rows.map { row ->
                val matchType = NgMatchType.fromToken(row.matchType)
                NgKeywordItem(
                    keywordId = row.keywordId,
                    keyword = row.keyword,
                    enabled = row.enabled,
                    matchType = row.matchType,
                    regexError = if (matchType == null) {
                        "照合方式が不明なため、この条件を適用できません。"
                    } else {
                        NgRegex.error(row.keyword, matchType)
                    },
                )
            }
        }
        .flowOn(Dispatchers.Default)

    fun observeDuplicateResponseNgEnabled(): Flow<Boolean> =
        settingsRepository.duplicateResponseNgEnabled

    /**
     * The version is bumped only when settingsRepository reports a real change. Setting the same
     * value twice leaves the version alone. These steps run outside a database transaction.
     */
    suspend fun setDuplicateResponseNgEnabled(enabled: Boolean) {
        withContext(Dispatchers.IO) {
            val changed = settingsRepository.setDuplicateResponseNgEnabled(enabled)
            if (changed) {
                database.ngWordDao().ensureSettings()
                val now = System.currentTimeMillis()
                database.ngWordDao().incrementVersion(now)
            }
        }
    }

    /**
     * The keyword is normalized for its match type before anything is checked. Only Literal rules
     * reject blank text; other types rely on validate.
     */
    suspend fun addKeyword(
        keyword: String,
        matchType: NgMatchType = NgMatchType.Literal,
    ): AddNgKeywordResult {
        return withContext(Dispatchers.IO) {
            val value = NgRegex.normalize(keyword, matchType)
            if (matchType == NgMatchType.Literal && value.isBlank()) {
                return@withContext AddNgKeywordResult.Blank
            }
            validate(value, matchType)?.let {
                return@withContext AddNgKeywordResult.Invalid(it)
            }
            database.withTransaction {
                database.ngWordDao().ensureSettings()
                val now = System.currentTimeMillis()
                // Rows are matched on the normalized text and the type token together. The same
                // text with a different match type counts as a separate rule.
                val existing = database.ngWordDao().getKeywordByText(value, matchType.token)
                if (existing == null) {
                    val count = database.ngWordDao().countKeywords()
                    // The 300-rule cap applies only when a new row would be inserted. With 300
                    // rows stored, a new keyword gets LimitReached. Re-adding one that already
                    // exists still re-enables it.
                    if (count >= NgWordLimits.MAX_KEYWORDS) {
                        return@withTransaction AddNgKeywordResult.LimitReached
                    }
                    database.ngWordDao().insertRule(
                        V2NgKeywordEntity(
                            keyword = value,
                            createdAt = now,
                            updatedAt = now,
                            matchType = matchType.token,
                        )
                    )
                } else {
                    // Adding an existing rule re-enables it instead of inserting a duplicate, and
                    // still returns Added.
                    database.ngWordDao().updateKeywordEnabled(existing.keywordId, true, now)
                }
                database.ngWordDao().incrementVersion(now)
                AddNgKeywordResult.Added
            }
        }
    }

    suspend fun updateKeyword(
        keywordId: Long,
        keyword: String,
        matchType: NgMatchType? = null,
    ): AddNgKeywordResult {
        return withContext(Dispatchers.IO) {
            val current = database.ngWordDao().getKeyword(keywordId)
                ?: return@withContext AddNgKeywordResult.Invalid("対象のNGワードがありません。")
            // A null matchType keeps the stored type. If that stored token is unknown, the caller
            // must choose a type explicitly.
            val effectiveType = matchType ?: (NgMatchType.fromToken(current.matchType)
                ?: return@withContext AddNgKeywordResult.Invalid("照合方式を選択してください。"))
            val value = NgRegex.normalize(keyword, effectiveType)
            if (effectiveType == NgMatchType.Literal && value.isBlank()) {
                return@withContext AddNgKeywordResult.Blank
            }
            validate(value, effectiveType)?.let {
                return@withContext AddNgKeywordResult.Invalid(it)
            }
            database.withTransaction {
                // Reject the update if the row changed since it was read above.
                val latest = database.ngWordDao().getKeyword(keywordId)
                // This compares the whole row read inside the transaction with the one read before
                // validation. Any edit made in between causes a rejection rather than an
                // overwrite.
                if (latest != current) {
                    return@withTransaction AddNgKeywordResult.Invalid("条件が変更されています。編集し直してください。")
                }
                val existing = database.ngWordDao().getKeywordByText(value, effectiveType.token)
                // The rule's own row is excluded, so saving it with unchanged text and type
                // succeeds.
                if (existing != null && existing.keywordId != keywordId) {
                    return@withTransaction AddNgKeywordResult.Invalid("同じ条件が既に登録されています。")
                }
                database.ngWordDao().ensureSettings()
                val now = System.currentTimeMillis()
                database.ngWordDao().updateRule(keywordId, value, effectiveType.token, now)
                database.ngWordDao().incrementVersion(now)
                AddNgKeywordResult.Added
            }
        }
    }

    suspend fun setKeywordEnabled(
        keywordId: Long,
        enabled: Boolean,
    ) {
        withContext(Dispatchers.IO) {
            val current = database.ngWordDao().getKeyword(keywordId) ?: return@withContext
            // Only enabling is checked: the stored type must resolve and the keyword must pass
            // validate. Disabling is never blocked by these checks. Every failed check returns
            // silently, without a result.
            if (enabled) {
                val type = NgMatchType.fromToken(current.matchType) ?: return@withContext
                if (validate(current.keyword, type) != null) return@withContext
            }
            database.withTransaction {
                // Skip if the row changed since it was read above.
                val latest = database.ngWordDao().getKeyword(keywordId)
                // If the row changed after the first read, nothing is written and no version bump
                // happens.
                if (latest != current) {
                    return@withTransaction
                }
                database.ngWordDao().ensureSettings()
                val now = System.currentTimeMillis()
                database.ngWordDao().updateKeywordEnabled(keywordId, enabled, now)
                database.ngWordDao().incrementVersion(now)
            }
        }
    }

    suspend fun deleteKeyword(
        keywordId: Long,
    ) {
        withContext(Dispatchers.IO) {
            // Nothing checks that the keyword exists, so the version is incremented even for an
            // unknown id. softDeleteKeyword is passed the current time.
            database.withTransaction {
                database.ngWordDao().ensureSettings()
                val now = System.currentTimeMillis()
                database.ngWordDao().softDeleteKeyword(keywordId, now)
                database.ngWordDao().incrementVersion(now)
            }
        }
    }

    /**
     * Returns null when the value is usable for the type, and otherwise the error message from
     * NgRegex.error. It runs on Dispatchers.Default, so callers on IO switch pools for the check.
     */
    private suspend fun validate(value: String, type: NgMatchType): String? =
        withContext(Dispatchers.Default) {
            NgRegex.error(value, type)
        }
}
