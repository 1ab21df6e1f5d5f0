/*
 * Stores each route's track as "<ucsId>_track.json" inside the route directory that
 * FileRouteInfoRepository locates. Reading turns an unsaved route, a missing or unreadable file
 * and corrupt JSON all into TrackForNotPersistedRoute. A corrupt file is deleted only if its
 * content has not changed since it was read. Writes go to a ".tmp" sibling first and then replace
 * the target. Writes and the corrupt-file check share one ReentrantLock per instance, while plain
 * reads take no lock.
 */
package com.dalrevo.companion.route.repository

import com.dalrevo.companion.route.Route
import com.dalrevo.companion.route.Track
import com.dalrevo.companion.route.TrackRepository
import com.dalrevo.companion.route.TrackRepository.TrackForNotPersistedRoute
import com.dalrevo.companion.route.TrackSerializer
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.koin.java.KoinJavaComponent.inject
import org.slf4j.LoggerFactory

class FileTrackRepository : TrackRepository {
    private val routeInfoRepository: FileRouteInfoRepository by inject(FileRouteInfoRepository::class.java)
    /**
     * Serializes update and dropIfUnchanged against each other within this instance only.
     */
    private val fileLock = ReentrantLock()

    override fun getTrack(route: Route): Track {
        // A route without a mission has no route directory that could hold a track.
        if (route.mission == null) {
            throw TrackForNotPersistedRoute()
        }

        val trackFileName = getTrackFilePath(route)
        if (!trackFileName.exists()) {
            throw TrackForNotPersistedRoute()
        }

        val content = try {
            trackFileName.readText()
        } catch (e: IOException) {
            log.warn("Failed to read track file '${trackFileName.name}'.", e)
            throw TrackForNotPersistedRoute()
        }

        return try {
            Json.decodeFromString<Track>(TrackSerializer, content)
        } catch (e: SerializationException) {
            log.warn("Track file '${trackFileName.name}' is corrupted, dropping it.", e)
            try {
                // Passing the text that failed to decode lets the drop skip a file that an update
                // replaced after it was read.
                dropIfUnchanged(trackFileName, content)
            } catch (dropEx: IOException) {
                log.warn("Failed to drop corrupted track file '${trackFileName.name}'.", dropEx)
            }
            throw TrackForNotPersistedRoute()
        }
    }

    override fun update(track: Track, route: Route) {
        // Encoding runs before the lock is taken, so the lock is held only for file I/O; a route
        // with no directory makes getTrackFilePath throw before anything is written.
        val content = Json.encodeToString(TrackSerializer, track)
        val fileName = getTrackFilePath(route)
        fileLock.withLock {
            val tmp = File(fileName.parentFile, fileName.name + ".tmp")
            try {
                FileOutputStream(tmp).use { out ->
                    out.write(content.toByteArray(Charsets.UTF_8))
                    out.flush()
                }
                // renameTo reports failure by returning false rather than throwing; the copy with
                // overwrite set to true then replaces the target.
                if (!tmp.renameTo(fileName)) {
                    // Fall back to copying over the target if the rename fails.
                    tmp.copyTo(fileName, true)
                }
            } finally {
                // After a successful rename the temp file no longer exists and delete just returns
                // false; after a copy or a failed write it removes the leftover.
                tmp.delete()
            }
        }
    }

    private fun dropIfUnchanged(trackFile: File, expectedContent: String) {
        fileLock.withLock {
            if (!trackFile.exists()) return
            val current = trackFile.readText()
            // Compares the full text under the lock, so a track written by update since the failed
            // read is kept.
            if (current == expectedContent) {
                trackFile.delete()
            }
        }
    }

    private fun getTrackFilePath(route: Route): File {
        return try {
            val routeDir = routeInfoRepository.getRouteDir(route)
            File(routeDir, "${route.ucsId}_track.json")
        } catch (e: IllegalStateException) {
            // `getRouteDir` fails with IllegalStateException when the route directory is absent;
            // report it as a track of a route that is not persisted.
            throw TrackForNotPersistedRoute()
        }
    }

    private companion object {
        private val log = LoggerFactory.getLogger(FileTrackRepository::class.java)
    }
}
