/*
 * Builds the relative cache paths for elevation metadata and tiles. Every path starts with the
 * host taken from the server URI, then adds the source, version and tile coordinates, joined with
 * the platform file separator. Hosts are parsed once per URI string and kept in a concurrent map
 * shared by all callers.
 */
package com.dalrevo.companion.route.elevation

import java.io.File
import java.net.URI
import java.net.URISyntaxException
import java.util.concurrent.ConcurrentHashMap

object GeoServerPaths {
    private val SEPARATOR: String = File.separator
    private val hosts = ConcurrentHashMap<String, String>()

    fun getElevationSourceMetadataPath(serverUri: String, sourceName: String?): String {
        check(serverUri.isNotEmpty())
        checkNotNull(sourceName)
        check(sourceName.isNotEmpty())
        // The `!!` cannot fail here, because getHost returns null only for a null URI.
        val uri = getHost(serverUri)!!
        return combinePath(uri, sourceName, "meta")
    }

    fun getElevationTerrainTilePath(
        serverUri: String,
        sourceMeta: ElevationSourceMetadata,
        northing: Int,
        easting: Int
    ): String {
        check(serverUri.isNotEmpty())
        // A null or empty access value falls back to "untitled", and a missing version falls back
        // to "0", so every fragment of the path is filled in.
        val access = sourceMeta.access.let { v ->
            if (v.isNullOrEmpty()) "untitled" else v
        }
        val version = sourceMeta.version?.toString() ?: "0"
        val uri = getHost(serverUri)!!
        return combinePath(uri, access, version, "terrain", northing.toString(), easting.toString())
    }

    fun getElevationPyramidTilePath(
        serverUri: String,
        sourceMeta: ElevationSourceMetadata,
        tileIndex: TileIndex
    ): String {
        check(serverUri.isNotEmpty())
        val uri = getHost(serverUri)!!
        val access = sourceMeta.access.let { v ->
            if (v.isNullOrEmpty()) "untitled" else v
        }
        val version = sourceMeta.version?.toString() ?: "0"
        // The row (y) comes before the column (x), so level 12 with x 5 and y 7 ends in
        // "pyramid/12/7/5".
        return combinePath(uri, access, version, "pyramid", tileIndex.level.toString(),
            tileIndex.y.toString(), tileIndex.x.toString())
    }

    private fun getHost(uri: String?): String? {
        if (uri == null) {
            return null
        }
        // A URI with no host part, such as a plain path, maps to "local". A parse failure throws,
        // so nothing is stored for that URI and the next call parses it again.
        return hosts.getOrPut(uri) {
            try {
                val uriObj = URI(uri)
                uriObj.host.let { v ->
                    if (v.isNullOrEmpty()) "local" else v
                }
            } catch (e: URISyntaxException) {
                throw RuntimeException(e)
            }
        }
    }

    private fun combinePath(vararg fragments: String): String {
        val path = StringBuilder()
        for (fragment in fragments) {
            // The separator goes only between fragments: "a", "b" gives "a/b" on a system that
            // uses "/", with no leading or trailing separator.
            if (path.isNotEmpty()) {
                path.append(SEPARATOR)
            }
            path.append(fragment)
        }
        return path.toString()
    }
}
