/*
 * Keeps a route's elevation data in an elevation folder inside the route's directory, which the
 * injected route info repository supplies. saveOrUpdate zips any existing folder to a sibling
 * backup file, clears the folder, writes each entry's metadata and tiles, then writes the source
 * list. If any step throws, it deletes the partial folder, unzips the backup into its place and
 * rethrows; the finally block removes the backup file.
 */
package com.dalrevo.companion.route.elevation

import com.dalrevo.companion.route.Route
import com.dalrevo.companion.route.repository.FileRouteInfoRepository
import java.io.File
import java.io.IOException
import org.koin.java.KoinJavaComponent
import org.slf4j.LoggerFactory

class FileElevationRepository : ElevationRepository {

    private val routeInfoRepository: FileRouteInfoRepository by KoinJavaComponent.inject(FileRouteInfoRepository::class.java)

    private fun buildRouteElevationStoragePath(route: Route): String {
        val routeDir = routeInfoRepository.getRouteDir(route)
        return "${routeDir.path}/elevation"
    }

    override fun createElevationService(route: Route): ElevationService {
        return RouteElevationService(File(buildRouteElevationStoragePath(route)))
    }

    @Throws(IOException::class)
    override fun saveOrUpdate(route: Route, data: List<ElevationData>) {
        val elevationStoragePath = buildRouteElevationStoragePath(route)
        val storageDir = File(elevationStoragePath)
        val sourceRepository = ElevationSourceRepository(storageDir)
        val tileRepository = FileElevationTileRepository(storageDir)

        // The path is the storage path plus .backup, so the backup sits beside the folder rather
        // than inside the one deleted below.
        var zipBackupStorage = File("$elevationStoragePath.backup")

        // back up the current storage so it can be restored if saving fails
        if (storageDir.exists()) {
            zipFolder(storageDir, zipBackupStorage)
        }

        try {
            // Clearing first means sources or tiles absent from data do not survive the update.
            storageDir.deleteRecursively()

            val sources = mutableListOf<ElevationSource>()
            data.forEach {
                val serverUri = it.geoServerUri
                val metadata = it.metadata
                // The metadata access value becomes the stored source name.
                sources.add(ElevationSource(serverUri, metadata.access))
                tileRepository.storeMetadata(serverUri, metadata)
                it.tiles.forEach { tile ->
                    checkNotNull(tile.northing) { "Cannot save tiles without northing information" }
                    checkNotNull(tile.easting) { "Cannot save tiles without easting information" }
                    tileRepository.storeTile(serverUri, metadata, tile.northing, tile.easting, tile.data)
                }
            }
            // Written only after all tiles are stored.
            sourceRepository.saveAll(sources)
        } catch (t: Throwable) {
            log.error("Failed to save elevation for Route#${route.ucsId}.", t)
            if (storageDir.exists()) {
                storageDir.deleteRecursively()
            }
            unzipFolder(zipBackupStorage, storageDir)
            throw t
        } finally {
            if (zipBackupStorage.exists()) {
                zipBackupStorage.delete()
            }
        }
    }

    override fun remove(route: Route) {
        val elevationStoragePath = buildRouteElevationStoragePath(route)
        File(elevationStoragePath).deleteRecursively()
    }

    companion object {
        private val log = LoggerFactory.getLogger(FileElevationRepository::class.java)
    }

}
