// Stands in for the Mapbox Maps SDK (a map renderer, not served here): rendered-feature queries.
package com.mapbox.maps

import com.mapbox.geojson.Feature

/** Where to query: a single screen pixel. */
class RenderedQueryGeometry(
    internal val screenCoordinate: ScreenCoordinate,
)

/**
 * What to query: the layers to look in (null for all) and a [filter] on the features found
 * (null for none).
 */
class RenderedQueryOptions(
    internal val layerIds: List<String>?,
    internal val filter: ((Feature) -> Boolean)?,
)

/** A feature drawn at the queried place. */
class QueriedRenderedFeature internal constructor(
    val queriedFeature: QueriedFeature,
)

/** The feature itself, with the properties of the annotation that drew it. */
class QueriedFeature internal constructor(
    val feature: Feature,
)
