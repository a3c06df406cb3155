/*
 * Finds, sizes and removes old database files, along with their -wal, -shm and -journal
 * companions, in the current database's directory. The constructor fixes the canonical directory
 * and the candidate names, dropping every name that belongs to the current database. snapshot
 * lists the candidates that exist. delete removes each entry that passes the safety check both
 * during the scan and again just before removal, then rescans so the caller sees what is left.
 */
package jp.zalvavo.core.database.v2.cleanup

import java.io.File
import java.nio.file.Files
import java.nio.file.LinkOption

class LegacyDatabaseFiles(
    currentDatabase: File,
    private val deleteFile: (File) -> Boolean = File::delete
) {
    private val directory = requireNotNull(currentDatabase.absoluteFile.parentFile).canonicalFile
    private val currentName = currentDatabase.name
    /**
     * Keeps the live database out of reach: if the current file is bs-viewer-v9.db, all four
     * bs-viewer-v9.db names drop out of the candidates.
     */
    private val excludedNames = SUFFIXES
        .map { "$currentName$it" }
        .toSet()
    private val names = LEGACY_NAMES.flatMap { base ->
        SUFFIXES.map { suffix -> "$base$suffix" }
    }.filterNot(excludedNames::contains)

    fun snapshot(): Snapshot = Snapshot(names.mapNotNull { name ->
        val file = File(directory, name)
        // With NOFOLLOW_LINKS a dangling symlink still counts as existing, so it is listed as an
        // unsafe entry with zero bytes.
        if (!Files.exists(file.toPath(), LinkOption.NOFOLLOW_LINKS)) return@mapNotNull null
        val safe = isSafe(file)
        Entry(
            name = name,
            bytes = if (safe) file.length().coerceAtLeast(0L) else 0L,
            safe = safe
        )
    })

    fun delete(): Snapshot {
        snapshot().entries.forEach { entry ->
            val file = File(directory, entry.name)
            // runCatching swallows exceptions from deleteFile and its Boolean result is ignored;
            // the returned snapshot shows which files survived.
            if (entry.safe && isSafe(file)) runCatching { deleteFile(file) }
        }
        return snapshot()
    }

    // Only known legacy files that are regular, non-symlinked and located directly in the database directory.
    private fun isSafe(file: File): Boolean = runCatching {
        file.name in names &&
            file.name !in excludedNames &&
            !Files.isSymbolicLink(file.toPath()) &&
            Files.isRegularFile(file.toPath(), LinkOption.NOFOLLOW_LINKS) &&
            file.canonicalFile == File(directory, file.name) &&
            file.canonicalFile.parentFile == directory
    }.getOrDefault(false)

    data class Entry(val name: String, val bytes: Long, val safe: Boolean)
    data class Snapshot(val entries: List<Entry>) {
        val bytes: Long get() = entries.sumOf(Entry::bytes)
        val isEmpty: Boolean get() = entries.isEmpty()
    }

    companion object {
        val LEGACY_NAMES = listOf(
            "bs-viewer.db",
            "bs-viewer-v3.db",
            "bs-viewer-v4.db",
            "bs-viewer-v5.db",
            "bs-viewer-v6.db",
            "bs-viewer-v7.db",
            "bs-viewer-v8.db",
            "bs-viewer-v9.db"
        )
        private val SUFFIXES = listOf("", "-wal", "-shm", "-journal")
    }
}
