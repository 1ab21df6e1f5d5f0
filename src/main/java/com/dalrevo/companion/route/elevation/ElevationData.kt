/*
 * A serializable bundle pairing one source's metadata with its GeoServer URI and tiles.
 */
package com.dalrevo.companion.route.elevation

import kotlinx.serialization.Serializable

@Serializable
data class ElevationData(
    val metadata: ElevationSourceMetadata,
    val geoServerUri: String,
    val tiles: List<Tile>
)
