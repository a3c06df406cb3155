package jp.zalvavo.core.repository

import jp.zalvavo.core.database.v2.V2Database

class ThreadRepository(
    private val database: V2Database,
) {
    private suspend fun evaluateThreadNg(
        threadId: String,
        version: Long,
        applyKeywordNg: Boolean,
        applyDuplicateNg: Boolean,
    ) {
        val db = database
        val threadDao = db.threadDao()
        // Clearing first means hidden flags from an earlier rule set never survive a
        // re-evaluation.
        threadDao.clearNgHiddenForThread(threadId)
        if (applyKeywordNg) {
            threadDao.applyNgHiddenForThread(threadId, 1)
        }
        if (applyDuplicateNg) {
            threadDao.applyDuplicateNgHiddenForThread(threadId, 2, 30, 3)
        }
        // The version is stored only after both passes have run.
        threadDao.updateThreadNgEvaluatedVersion(threadId, version)
    }

    private suspend fun currentNgVersion(): Long {
        val ngWordDao = database.ngWordDao()
        ngWordDao.ensureSettings()
        // A missing version yields 0.
        return database.ngWordDao().getCurrentVersion() ?: 0L
    }
}
