// Stands in for the Mapbox Maps SDK (a map renderer, not served here): the terrain of a style.
package com.mapbox.maps.extension.compose.style.terrain.generated

/** The terrain of a style; the stand-in map draws none. */
enum class TerrainState {
    DISABLED,
}
