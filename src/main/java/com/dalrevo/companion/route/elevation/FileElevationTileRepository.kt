/*
 * Stores and reads cached elevation data on disk under the given directory: each call builds a
 * relative path with GeoServerPaths and hands the bytes or the metadata to an
 * ElevationCachingService. Tiles are written at the source's pyramid base level, and reads wrap
 * any IOException in a RuntimeException.
 */
package com.dalrevo.companion.route.elevation

import java.io.File
import java.io.IOException

class FileElevationTileRepository(elevationStorageDir: File) : ElevationTileRepository {

    private val cachingService = ElevationCachingService(elevationStorageDir)

    @Throws(IOException::class)
    override fun storeTile(
        serverUri: String,
        metadata: ElevationSourceMetadata,
        northing: Int,
        easting: Int,
        tile: ByteArray
    ) {
        // The `!!` throws when the metadata has no pyramid base level, so a tile is stored only
        // for sources that define one.
        val maxLevel = metadata.pyramidBaseLevel!!
        // Easting becomes the column (x) and northing the row (y), so the tile lands on the same
        // path that getElevationPyramidTile builds from a TileIndex.
        val tileIndex = TileIndex(maxLevel, easting, northing)
        val path = GeoServerPaths.getElevationPyramidTilePath(serverUri, metadata, tileIndex)
        cachingService.putEncodedTileToDiskCache(path, tile)
    }

    @Throws(IOException::class)
    override fun storeMetadata(serverUri: String, metadata: ElevationSourceMetadata) {
        // The metadata is filed under its access value, so getSourceMetadata finds it only when
        // called with that same string as the source name.
        val path = GeoServerPaths.getElevationSourceMetadataPath(serverUri, metadata.access)
        cachingService.putMetaToDiskCache(path, metadata)
    }

    override fun getSourceMetadata(serverUri: String, sourceName: String): ElevationSourceMetadata? {
        check(serverUri.isNotEmpty())
        check(sourceName.isNotEmpty())
        val path = GeoServerPaths.getElevationSourceMetadataPath(serverUri, sourceName)
        return try {
            // The result is null when the caching service finds nothing at the path.
            cachingService.getMetaFromDiskCache(path)
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }

    override fun getElevationPyramidTile(
        serverUri: String,
        sourceMeta: ElevationSourceMetadata,
        tileIndex: TileIndex
    ): Array<FloatArray>? {
        check(serverUri.isNotEmpty())

        val path = GeoServerPaths.getElevationPyramidTilePath(serverUri, sourceMeta, tileIndex)
        return try {
            cachingService.getTileFromDiskCache(path)
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }
}
