// Stands in for the Mapbox Maps SDK (a map renderer, not served here): the projection of a style.
package com.mapbox.maps.extension.compose.style.projection.generated

/** The projection a style asks for; the stand-in map uses its own flat projection. */
enum class Projection {
    MERCATOR,
}
