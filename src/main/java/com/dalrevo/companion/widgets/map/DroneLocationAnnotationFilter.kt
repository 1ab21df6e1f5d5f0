/*
 * Predicate over map point annotations that rejects every annotation, because invoke returns false
 * for any input.
 */
package com.dalrevo.companion.widgets.map

import com.mapbox.maps.plugin.annotation.generated.PointAnnotation

object DroneLocationAnnotationFilter : (PointAnnotation) -> Boolean {
    override fun invoke(annotation: PointAnnotation): Boolean {
        return false
    }
}
