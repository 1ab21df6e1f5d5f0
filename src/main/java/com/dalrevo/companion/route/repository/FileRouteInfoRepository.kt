/*
 * Reads, lists, saves and deletes route records kept as JSON in a tree of mission directories
 * under rootStoragePath, with each route in a directory named by its id holding an
 * "<id>_info.json" file. Routes are found either by scanning the tree for a directory whose name
 * matches the id or, for lookups by guid, by decoding info files until one matches. Reads by id
 * first ask the storage migrator for the current version and refuse to continue below 1.1.0, while
 * the guid lookup only logs a failed migration. Public operations synchronize on this instance,
 * and the mission repository supplies mission directories.
 */
package com.dalrevo.companion.route.repository

import com.selsadex.io.listDirictories
import com.dalrevo.companion.route.Mission
import com.dalrevo.companion.route.Route
import com.dalrevo.companion.route.RouteInfoRepository
import java.io.File
import java.io.FileInputStream
import java.util.UUID
import kotlin.io.deleteRecursively
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import org.koin.java.KoinJavaComponent.inject
import org.slf4j.LoggerFactory

class FileRouteInfoRepository(
    private val rootStoragePath: File
) : RouteInfoRepository {
    /**
     * Resolved lazily through Koin on first access, so FileMissionRepository must be registered
     * before any method that lists routes runs.
     */
    private val missionRepository: FileMissionRepository by inject(FileMissionRepository::class.java)
    private val storageMigrator: FileRouteStorageMigrator by inject(FileRouteStorageMigrator::class.java)

    @Synchronized
    override fun get(id: Int): Route? {
        // Migration is checked before every read by id; a reported version older than 1.1.0 makes
        // checkRouteStorageVersion throw IllegalStateException, so no file of unknown shape is
        // decoded.
        checkRouteStorageVersion(storageMigrator.migrateIfNeeded())

        val routeDir = findRouteDir(id)
        val routeInfoFile = routeDir?.resolve("${id}_info.json")
        return if (routeInfoFile != null && routeInfoFile.exists() && routeInfoFile.isFile) {
            FileInputStream(routeInfoFile).use {
                Json.decodeFromStream<Route>(it)
            }
        } else null
    }

    /**
     * Walks at most two levels below the root and skips the root's direct children, which are
     * mission directories, so route directories at root/<mission>/<route> are what it matches; for
     * id 42 the first directory named "42" found is returned.
     */
    private fun findRouteDir(id: Int): File? {
        val routeDirName = id.toString()
        return rootStoragePath
            .walk()
            .maxDepth(2)
            .filter { it.isDirectory && it.parentFile != rootStoragePath }
            .find { it.name == routeDirName }
    }

    private fun listRouteDirectories(missionId: Int): Array<File> {
        return missionRepository.getMissionDir(missionId).listDirictories()
    }

    override fun hasRoutes(mission: Mission): Boolean {
        return listRouteDirectories(mission.id).any()
    }

    /**
     * Returns the directory where the route is stored.
     *
     * @throws IllegalStateException if the route directory was not found.
     */
    internal fun getRouteDir(route: Route): File {
        return findRouteDir(route.ucsId)
            ?: error("Route #${route.ucsId} not found.")
    }

    @Synchronized
    override fun list(mission: Mission) = listRouteDirectories(mission.id).map {
        // A route directory without its "<name>_info.json" file makes FileInputStream throw, and
        // the whole listing fails instead of skipping that route.
        FileInputStream(File(it, "${it.name}_info.json")).use { fileStream ->
            Json.decodeFromStream<Route>(fileStream)
        }
    }

    @Synchronized
    override fun saveOrUpdate(route: Route) {
        writeRouteInfoFile(route, missionRepository, log)
    }

    @Synchronized
    override fun delete(routeId: Int) {
        // A missing route raises IllegalArgumentException here, while a failed deletion below
        // raises IllegalStateException; when deleteRecursively returns false, part of the
        // directory may already be gone.
        val routeDir = requireNotNull(findRouteDir(routeId)) {
            "Route #$routeId not found."
        }

        check(routeDir.deleteRecursively()) {
            "Failed to delete route directory: $routeId."
        }
    }

    @Synchronized
    override fun getByGuid(guid: UUID): Route? {
        try {
            storageMigrator.migrateIfNeeded()
        } catch (t: Exception) {
            log.warn("Failed to migrate the local route storage.", t)
        }

        return rootStoragePath.walk()
            .maxDepth(3)
            .filter { !it.isDirectory && it.parentFile != rootStoragePath }
            .filter { it.name.endsWith("_info.json") }
            .mapNotNull {
                try {
                    it.inputStream().use { stream ->
                        Json.decodeFromStream<Route>(stream)
                    }
                } catch (t: Throwable) {
                    log.error("Failed to read route info file: ${it.absolutePath}", t)
                    null
                }
            }
            .find { route -> route.guid == guid }
    }

    private fun checkRouteStorageVersion(currentVersion: LocalRouteStorageVersion?) {
        if (currentVersion == null ||
            currentVersion.isOlderThan(LocalRouteStorageVersion(1, 1, 0, currentVersion.creationTime))
        ) {
            throw IllegalStateException(
                "Incompatible route storage version: ${currentVersion?.let { 
                    "${it.major}.${it.minor}.${it.patch}" 
                } ?: "null"}. " +
                "Minimum required version is: 1.1.0."
            )
        }
    }

    companion object {
        private val log = LoggerFactory.getLogger(FileRouteInfoRepository::class.java)
    }
}
