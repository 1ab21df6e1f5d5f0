/*
 * Writes a route as JSON to <ucsId>/<ucsId>_info.json in its mission's directory, keeping a
 * .backup copy of the old file meanwhile. If writing fails, the old file is restored or the
 * partial one deleted, and the error is rethrown.
 */
package com.dalrevo.companion.route.repository

import com.dalrevo.companion.route.Route
import java.io.File
import java.io.IOException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToStream
import org.slf4j.Logger

@Throws(IOException::class)
internal fun writeRouteInfoFile(
    route: Route,
    missionRepository: FileMissionRepository,
    log: Logger,
) {
    // Throws IllegalStateException before any file is touched if the route has no mission.
    val routeInfoFile =
        missionRepository.getMissionDir(route.mission?.id ?: error("Cannot save route without mission"))
            .let { File(it, "${route.ucsId}") }
            .apply { if (!exists()) mkdirs() }
            .let { File(it, "${route.ucsId}_info.json") }

    val backupFile = File(routeInfoFile.path + ".backup")
    if (routeInfoFile.exists()) {
        routeInfoFile.copyTo(backupFile, true)
    }

    try {
        routeInfoFile.outputStream().use { Json.encodeToStream(route, it) }
        // The backup is dropped only after encoding has finished.
        if (backupFile.exists()) backupFile.delete()
    } catch (e: Exception) {
        log.error("Error saving the route ${route.name}: ${e.message}. Saving backup file.")
        // Restore the previous contents from the backup
        if (backupFile.exists()) backupFile.let { backup ->
            backup.copyTo(routeInfoFile, true)
            backup.delete()
        } else routeInfoFile.delete()
        // Failures inside the write reach callers as IOException, with non-IO errors wrapped.
        throw if (e is IOException) e else IOException(e)
    }
}
