/*
 * Stores each mission as JSON in its own subdirectory of the root, at <root>/<id>/<id>.json, using
 * kotlinx.serialization. Saving, reading, listing and deleting are synchronized on the repository
 * instance, so they do not interleave; contains is not synchronized. getMissionDir gives other
 * code in the module a mission's directory, and saveOrUpdate must have created that directory
 * first.
 */
package com.dalrevo.companion.route.repository

import com.dalrevo.companion.route.Mission
import com.dalrevo.companion.route.MissionRepository
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.encodeToStream
import org.slf4j.LoggerFactory

class FileMissionRepository(private val rootStoragePath: File) : MissionRepository {

    companion object {
        val log = LoggerFactory.getLogger(FileMissionRepository::class.java)
    }

    @Synchronized
    @Throws(IOException::class)
    override fun saveOrUpdate(mission: Mission) {
        val routeDir = File(rootStoragePath, mission.id.toString())
        if (!routeDir.exists()) {
            routeDir.mkdirs()
        }

        val destinationFile = File(routeDir, "${mission.id}.json")
        // The previous JSON is copied aside before it is overwritten, so a failed encode can
        // restore it; on success the copy is removed. For mission 7 the pair is 7/7.json and
        // 7/7.json.backup.
        val backupFile = File(destinationFile.path + ".backup")
        if (destinationFile.exists()) {
            destinationFile.copyTo(backupFile, true)
        }

        try {
            FileOutputStream(destinationFile).use { outputStream ->
                Json.encodeToStream(mission, outputStream)
            }
            if (backupFile.exists()) {
                backupFile.delete()
            }
        } catch (e: Throwable) {
            log.error("Saving mission ${mission.id} failed.", e)
            if (backupFile.exists()) {
                backupFile.copyTo(destinationFile, true)
                backupFile.delete()
            }
            // The original error is rethrown after the restore, so callers still see the failure.
            throw e
        }
    }

    @Synchronized
    @Throws(FileNotFoundException::class)
    override operator fun get(id: Int): Mission {
        val routeDir = File(rootStoragePath, "$id")
        // require throws IllegalArgumentException when the directory or the JSON file is absent.
        require(routeDir.exists()) { "Mission directory does not exist: $id." }
        val routeFile = File(routeDir, routeDir.name + ".json")
        require(routeFile.exists() && routeFile.isFile) { "Mission file does not exist: $id/$id.json" }

        return FileInputStream(routeFile).use { inputStream ->
            Json.decodeFromStream(inputStream)
        }
    }

    @Synchronized
    override fun list(): List<Mission> {
        val result = ArrayList<Mission>()
        if (!rootStoragePath.exists() || !rootStoragePath.isDirectory) {
            return result
        }

        // Only subdirectories are scanned, and a directory without a matching <name>.json is
        // ignored; listFiles returns null on an I/O error, and then the result stays empty.
        rootStoragePath.listFiles { file -> file.isDirectory }?.forEach { routeDir ->
            val routeFile = File(routeDir, "${routeDir.name}.json")
            if (routeFile.exists() && routeFile.isFile) {
                try {

                    FileInputStream(routeFile).use { inputStream ->
                        Json.decodeFromStream<Mission>(inputStream).let { result.add(it) }
                    }
                } catch (e: Exception) {
                    // A single mission that fails to load aborts the whole listing, and only the
                    // cause's message is carried into the new exception.
                    throw IllegalArgumentException("Failed to load mission from: ${routeFile.path}: ${e.message}")
                }

            }
        }

        return result
    }

    @Synchronized
    override fun delete(mission: Mission) {
        if (!rootStoragePath.exists() || !rootStoragePath.isDirectory) {
            return
        }
        val routeDir = rootStoragePath.resolve("${mission.id}")
        // Removes the mission's directory and everything in it, including any leftover backup
        // file.
        routeDir.deleteRecursively()
    }

    override fun contains(id: Int) =
        rootStoragePath.resolve("$id").exists()

    internal fun getMissionDir(missionId: Int): File {
        val routeDir = File(rootStoragePath, "$missionId")
        check(routeDir.exists()) {
            "Mission #${missionId} does not exist in the repository. Save the mission first."
        }

        return routeDir
    }
}
