/*
 * Serializable pair of an elevation server URI and an optional name.
 */
package com.dalrevo.companion.route.elevation

import kotlinx.serialization.Serializable

@Serializable
data class ElevationSource(
    val geoserverUri: String,
    val name: String?
)
