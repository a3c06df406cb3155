/*
 * Tracks how many distinct process starts have been seen for one generation key and decides
 * cleanup eligibility from that count. Starts are capped at REQUIRED_STARTS.
 */
package jp.zalvavo.core.database.v2.cleanup

internal data class LegacyCleanupLifecycle(
    val generationKey: String,
    val successfulStarts: Int = 0,
    val offerAcknowledged: Boolean = false,
    val lastProcessToken: String = "",
) {
    fun recordStart(generation: String, processToken: String): LegacyCleanupLifecycle {
        // A different generation resets the count, the acknowledgement and the token, so starts
        // never carry over between generations.
        val base = if (generationKey == generation) this else copy(
            generationKey = generation,
            successfulStarts = 0,
            offerAcknowledged = false,
            lastProcessToken = "",
        )
        // A repeated token keeps the count, so each process counts once; for example, tokens A, A,
        // B give 2.
        if (base.lastProcessToken == processToken) return base
        return base.copy(
            successfulStarts = (base.successfulStarts + 1).coerceAtMost(REQUIRED_STARTS),
            lastProcessToken = processToken,
        )
    }

    /**
     * The migration version must be known and at or below the current one, all starts must be
     * recorded, and nothing may have been imported in this process.
     */
    fun isEligible(
        migrationVersion: Int?,
        currentVersion: Int,
        importedThisProcess: Boolean,
    ): Boolean = migrationVersion != null &&
        currentVersion >= migrationVersion &&
        successfulStarts >= REQUIRED_STARTS &&
        !importedThisProcess

    companion object {
        const val REQUIRED_STARTS: Int = 10
    }
}
