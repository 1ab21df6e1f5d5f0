/*
 * Clears a log directory by deleting everything inside it except entries whose path contains
 * logFileName; the directory itself is kept.
 */
package com.dalrevo.companion.diagnostics

import java.io.File

import timber.log.Timber

class AppLogManager(
    override val logsDirectory: File,
    val logFileName: String
) : LogManager {

    override fun clearAllLogs() {
        Timber.d("Clearing log path %s", logsDirectory.absolutePath)
        // walk() starts with the root directory itself, so the first filter keeps it from being
        // deleted.
        logsDirectory.walk()
            .filter { it != logsDirectory }
            .filter { !it.path.contains(logFileName) }
            .forEach {
                // Failures are logged and skipped, so one undeletable entry does not stop the
                // rest.
                runCatching { it.deleteRecursively() }
                    .onFailure { e -> Timber.e("Cannot delete %s in cause of %s. Skip it.", it.absolutePath, e.message, e) }
                    .onSuccess { deleted -> if (!deleted) Timber.e("Cannot delete %s. Skip it.", it.absolutePath) }
            }
    }
}
