/*
 * Persists one LegacyCleanupLifecycle as a small JSON document through AtomicFile. write stores
 * every field with format 1. read parses the document back and returns null instead of throwing.
 */
package jp.zalvavo.core.database.v2.cleanup

import android.util.AtomicFile
import java.io.File
import org.json.JSONObject

internal class LegacyCleanupStateStore(directory: File) {
    private val file = AtomicFile(File(directory, "legacy-database-cleanup.json"))

    /**
     * A missing file, malformed JSON or a missing key throws inside runCatching, and the result
     * becomes null.
     */
    fun read(): LegacyCleanupLifecycle? = runCatching {
        val json = JSONObject(file.openRead().bufferedReader().use { it.readText() })
        // Each require rejects other formats, counts outside 0..REQUIRED_STARTS, and blank keys by
        // throwing, which also leads to null.
        require(json.getInt("format") == 1)
        val starts = json.getInt("successfulStarts")
        require(starts in 0..LegacyCleanupLifecycle.REQUIRED_STARTS)
        val generation = json.getString("generationKey")
        require(generation.isNotBlank())
        LegacyCleanupLifecycle(
            generationKey = generation,
            successfulStarts = starts,
            offerAcknowledged = json.getBoolean("offerAcknowledged"),
            lastProcessToken = json.getString("lastProcessToken"),
        )
    }.getOrNull()

    fun write(state: LegacyCleanupLifecycle) {
        val bytes = JSONObject()
            .put("format", 1)
            .put("generationKey", state.generationKey)
            .put("successfulStarts", state.successfulStarts)
            .put("offerAcknowledged", state.offerAcknowledged)
            .put("lastProcessToken", state.lastProcessToken)
            .toString()
            .toByteArray()
        // AtomicFile commits only on finishWrite, so readers see either the old content or the new
        // content, never a partial write.
        val output = file.startWrite()
        try {
            output.write(bytes)
            file.finishWrite(output)
        } catch (error: Exception) {
            // failWrite discards the unfinished write before the error is rethrown to the caller.
            file.failWrite(output)
            throw error
        }
    }
}
