/*
 * Annotation predicate that rejects every PointAnnotation, since invoke always returns false.
 */
package com.dalrevo.companion.widgets.map

import com.mapbox.maps.plugin.annotation.generated.PointAnnotation

internal object HomeLocationAnnotationFilter : (PointAnnotation) -> Boolean {
    override fun invoke(it: PointAnnotation): Boolean = false
}
