/*
 * Defines a polyline annotation predicate that accepts none.
 */
package com.dalrevo.companion.widgets.map

import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation

/**
 * Ignores its argument and always returns false.
 */
private val uploadedPathAnnotationFilter: (PolylineAnnotation) -> Boolean = { false }
