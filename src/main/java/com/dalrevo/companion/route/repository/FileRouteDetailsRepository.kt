/*
 * Persists a route's mission actions as a JSON list in <routeDir>/<ucsId>_details.json. The route
 * directory comes from FileRouteInfoRepository, which is obtained through Koin. Saving makes a
 * backup before it writes, and reading decodes the same list. Both operations are synchronized on
 * this instance.
 */
package com.dalrevo.companion.route.repository

import com.dalrevo.companion.route.Route
import com.dalrevo.companion.route.RouteDetailsRepository
import com.dalrevo.facade.route.MissionAction
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.encodeToStream
import org.koin.java.KoinJavaComponent
import org.slf4j.LoggerFactory

class FileRouteDetailsRepository : RouteDetailsRepository {

    companion object {
        val log = LoggerFactory.getLogger(FileRouteDetailsRepository::class.java)
    }

    /**
     * Koin resolves this lazily on first use, so a FileRouteInfoRepository must be registered
     * before any save or get.
     */
    private val routeInfoRepository: FileRouteInfoRepository by KoinJavaComponent.inject(FileRouteInfoRepository::class.java)

    @Synchronized
    @Throws(IOException::class)
    override fun saveOrUpdate(route: Route) {
        val file = getRouteDetailsFile(route)
        if (file.exists() && !file.isFile) {
            throw IllegalStateException("Route details exist: $file, but it's not a file.")
        }
        // The backup is a byte copy of the current file, made only when that file exists.
        val backupFile = File(file.path + ".backup")
        if (file.exists()) {
            file.copyTo(backupFile, true)
        }

        try {
            writeToFile(route.missionActions, file)
        } catch (e: Throwable) {
            log.error("Saving route details for Route#${route.ucsId} failed.", e)
            if (backupFile.exists()) {
                backupFile.copyTo(file, true)
            }
            // Rethrown after the old content is put back; the finally block below still removes
            // the backup on every path.
            throw e;
        } finally {
            if (backupFile.exists()) {
                backupFile.delete()
            }
        }
    }

    private fun writeToFile(details: List<MissionAction>, routeDetailsFile: File) =
        FileOutputStream(routeDetailsFile).use { outputStream ->
            Json.encodeToStream(details, outputStream)
        }

    @Synchronized
    @Throws(FileNotFoundException::class)
    override operator fun get(route: Route): List<MissionAction> {
        val routeDetailsFile = getRouteDetailsFile(route)
        // A missing details file surfaces as IllegalArgumentException from require.
        require(routeDetailsFile.exists() && routeDetailsFile.isFile) {
            "Route file does not exist: $routeDetailsFile"
        }

        return FileInputStream(routeDetailsFile).use { inputStream ->
            Json.decodeFromStream(inputStream)
        }
    }

    /**
     * For example, ucsId 12 gives 12_details.json inside the route's directory.
     */
    private fun getRouteDetailsFile(route: Route): File =
        routeInfoRepository.getRouteDir(route)
            .let { File(it, "${route.ucsId}_details.json") }
}
