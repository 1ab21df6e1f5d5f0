// Stands in for the Mapbox Maps SDK (a map renderer, not served here): where an annotation group lies.
package com.mapbox.maps.plugin.annotation

/**
 * The layer and source ids of an annotation group, and the id of the layer it lies below
 * ([belowLayerId]); null ids name none.
 */
data class AnnotationConfig(
    val belowLayerId: String? = null,
    val layerId: String? = null,
    val sourceId: String? = null,
)
