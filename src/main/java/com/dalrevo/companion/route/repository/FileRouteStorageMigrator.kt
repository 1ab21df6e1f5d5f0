/*
 * Brings the on-disk route storage up to version 1.1.0, which is recorded in a
 * "local_storage_version.json" file in the storage root. migrateIfNeeded reads that file, or
 * creates it at 1.1.0 when absent. When the recorded version is older, it re-reads each route's
 * info file in every mission directory and writes it back through writeRouteInfoFile before
 * recording 1.1.0. Both entry points synchronize on this instance, so concurrent callers of one
 * migrator run the check one at a time.
 */
package com.dalrevo.companion.route.repository

import com.selsadex.io.listDirictories
import com.dalrevo.companion.route.Mission
import com.dalrevo.companion.route.Route
import com.dalrevo.companion.route.RouteStorageMigrator
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.encodeToStream
import org.koin.java.KoinJavaComponent.inject
import org.slf4j.LoggerFactory

class FileRouteStorageMigrator(
    private val rootStoragePath: File
) : RouteStorageMigrator {
    private val missionRepository: FileMissionRepository by inject(FileMissionRepository::class.java)

    @Synchronized
    override fun migrate() {
        migrateIfNeeded()
    }

    @Synchronized
    internal fun migrateIfNeeded(): LocalRouteStorageVersion {
        val currentVersion = loadOrCreateLocalStorageVersion()
        // Reuses the stored creationTime, so the version written after migration keeps the
        // storage's original creation timestamp.
        val requiredMinVersion = LocalRouteStorageVersion(1, 1, 0, currentVersion.creationTime)
        if (!currentVersion.isOlderThan(requiredMinVersion)) {
            return currentVersion
        }

        // A failure for a single route is logged and skipped; the loop never aborts, so the new
        // version is recorded even if some routes stay in the old shape.
        missionRepository.list().forEach { mission ->
            missionRepository.getMissionDir(mission.id)
                .listDirictories()
                .forEach { routeDir ->
                    try {
                        val routeInfo = FileInputStream(File(routeDir, "${routeDir.name}_info.json")).use { stream ->
                            Json.decodeFromStream<Route>(stream)
                        }
                        writeRouteInfoFile(routeInfo, missionRepository, log)
                    } catch (t: Exception) {
                        log.warn(
                            "Failed to migrate the route in '$routeDir' to the current storage shape.", 
                            t
                        )
                    }
                }
        }

        // Written only after every mission has been visited, so a crash mid-migration leaves the
        // old version on disk and the next call migrates again.
        writeLocalStorageVersion(requiredMinVersion)
        return requiredMinVersion
    }

    private fun loadOrCreateLocalStorageVersion(): LocalRouteStorageVersion {
        val file = File(rootStoragePath, "$LOCAL_STORAGE_VERSION_FILENAME.json")
        val exsisted = file.exists() && file.isFile
        return when {
            exsisted -> FileInputStream(file).use { stream ->
                Json.decodeFromStream<LocalRouteStorageVersion>(stream)
            }
            else -> LocalRouteStorageVersion(
                major = 1,
                minor = 1,
                patch = 0,
                creationTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
            ).also { version -> writeLocalStorageVersion(version) }
        }
    }

    private fun writeLocalStorageVersion(version: LocalRouteStorageVersion) {
        val file = File(rootStoragePath, "$LOCAL_STORAGE_VERSION_FILENAME.json")
        // FileOutputStream truncates an existing version file before the new JSON is written.
        FileOutputStream(file).use { stream ->
            Json.encodeToStream<LocalRouteStorageVersion>(version, stream)
        }
    }
    
    companion object {
        private const val LOCAL_STORAGE_VERSION_FILENAME = "local_storage_version"
        private val log = LoggerFactory.getLogger(FileRouteStorageMigrator::class.java)
    }
}
