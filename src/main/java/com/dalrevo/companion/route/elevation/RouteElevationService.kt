/*
 * Answers ground-elevation queries by asking an ElevationResolver for each stored elevation source
 * in turn. The resolver reads its tiles through a FileElevationTileRepository, and the source list
 * comes from an ElevationSourceRepository, both rooted in the same storage directory.
 */
package com.dalrevo.companion.route.elevation

import java.io.File

class RouteElevationService(elevationStorageDir: File) : ElevationService {

    private val elevationSourceRepository = ElevationSourceRepository(elevationStorageDir)
    private val elevationTileRepository = FileElevationTileRepository(elevationStorageDir)
    private val elevationResolver = ElevationResolver(elevationTileRepository)

    override fun getGroundElevation(lat: Double, lon: Double): Double? {
        // Sources are tried in list order. The first value that is neither null nor NaN wins, and
        // null means that no source covered the point.
        for (source in elevationSourceRepository.list()) {
            val elevation = elevationResolver.getElevation(source, lat, lon)
            if (elevation != null && !elevation.isNaN()) {
                return elevation.toDouble()
            }
        }

        return null
    }

    companion object {
        const val ELEVATION_DIRECTORY: String = "elevation"
    }
}
