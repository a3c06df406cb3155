/*
 * Stores one JSON progress record for a reset campaign through Android's AtomicFile. read checks
 * the record and its .bak and .new siblings, returns null only when all three are absent, and
 * throws IllegalStateException for anything malformed. write must pass that same read before it
 * commits, then reads the file back and requires it to equal the given state.
 */
package jp.zalvavo.core.database.v2.bootstrap

import android.util.AtomicFile
import java.io.File
import java.nio.file.Files
import org.json.JSONObject

class EvalRebootstrapStateStore(
    directory: File,
    fileName: String = FILE_NAME,
    private val campaignId: String = "eval-rebootstrap-73",
) {
    private val base = File(directory, fileName)
    private val atomic: AtomicFile
    /**
     * A fileName of "sub/x.json" fails because its parent is not directory, and a symlinked record
     * fails because canonicalFile resolves the link.
     */
    init {
        // The record must live directly inside the given directory
        check(base.parentFile == directory && base.canonicalFile == File(directory.canonicalFile, fileName))
        atomic = AtomicFile(base)
    }

    fun read(): EvalResetState? {
        val old = File(base.path + ".bak")
        val staged = File(base.path + ".new")
        val files = listOf(base, old, staged)
        // A symlink, or an existing non-file such as a directory, at any of the three paths stops
        // the read.
        check(files.none { Files.isSymbolicLink(it.toPath()) || it.exists() && !it.isFile }) {
            "評価用の再移行記録を安全に読み取れません。データは再削除しません"
        }
        if (files.none { it.exists() }) return null
        // Only an unfinished ".new" file without a committed or backup record
        check(base.exists() || old.exists()) { "評価用の再移行記録が未確定です。データは再削除しません" }
        // Every parse error or failed check below is rethrown as one IllegalStateException that
        // carries the cause.
        return try {
            val root = JSONObject(atomic.openRead().bufferedReader(Charsets.UTF_8).use { it.readText() })
            check(root.getInt("format") == 1 && root.getString("campaign") == campaignId)
            val phase = EvalResetPhase.valueOf(root.getString("phase"))
            val originals = root.getJSONObject("originalFiles")
            check(originals.keys().asSequence().toSet() == EvalV2Rebootstrap.TARGET_NAMES.toSet())
            val files = EvalV2Rebootstrap.TARGET_NAMES.associateWith { name ->
                if (originals.isNull(name)) null else originals.getString(name).also {
                    check(Regex("[0-9]+:[0-9]+:[0-9]+:[0-9]+") matches it)
                }
            }
            val digest = root.getString("sourceDigest")
            check(Regex("[0-9a-f]{64}") matches digest)
            val ready = if (!root.isNull("readyGeneration")) root.getString("readyGeneration") else null
            // readyGeneration is present exactly when the phase is MigrationReady, and it must
            // then look like "2:10:5".
            check((phase == EvalResetPhase.MigrationReady) == (ready != null))
            ready?.let { check(Regex("2:[0-9]+:[0-9]+") matches it) }
            EvalResetState(phase, files, digest, ready)
        } catch (exception: Exception) {
            throw IllegalStateException("評価用の再移行記録が壊れています。データは再削除しません", exception)
        }
    }

    fun write(state: EvalResetState) {
        val originals = JSONObject()
        // Null ids are written as JSON null so that read maps them back to null.
        state.originalFiles.forEach { (name, id) -> originals.put(name, id ?: JSONObject.NULL) }
        val root = JSONObject().put("format", 1).put("campaign", campaignId)
            .put("phase", state.phase.name).put("originalFiles", originals)
            .put("sourceDigest", state.sourceDigest).put("readyGeneration", state.readyGeneration ?: JSONObject.NULL)
        val bytes = root.toString().toByteArray(Charsets.UTF_8)
        // Refuses to overwrite an unsafe, unfinished or corrupt record
        read()
        val output = atomic.startWrite()
        try {
            output.write(bytes)
            // Flushes the bytes to disk before AtomicFile commits them.
            output.fd.sync()
            atomic.finishWrite(output)
        } catch (exception: Exception) {
            atomic.failWrite(output)
            throw exception
        }
        // The state itself must satisfy read's rules, such as having exactly the TARGET_NAMES
        // keys, or this read-back throws after the file is replaced.
        check(read() == state) { "評価用の再移行記録を保存できません" }
    }

    companion object {
        const val FILE_NAME = "eval-rebootstrap-73.json"
    }
}
