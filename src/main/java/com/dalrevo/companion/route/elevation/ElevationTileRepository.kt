/*
 * Declares reading of decoded elevation tiles and source metadata, and storing of raw tile bytes
 * and metadata, each keyed by server URI.
 */
package com.dalrevo.companion.route.elevation

import java.io.IOException

interface ElevationTileRepository {
    fun getElevationPyramidTile(serverUri: String, sourceMeta: ElevationSourceMetadata, tileIndex: TileIndex): Array<FloatArray>?
    fun getSourceMetadata(serverUri: String, sourceName: String): ElevationSourceMetadata?

    @Throws(IOException::class)
    fun storeMetadata(serverUri: String, metadata: ElevationSourceMetadata)

    /**
     * Tiles are stored by northing and easting, but read back by tile index.
     */
    @Throws(IOException::class)
    fun storeTile(
        serverUri: String,
        metadata: ElevationSourceMetadata,
        northing: Int,
        easting: Int,
        tile: ByteArray
    )
}
