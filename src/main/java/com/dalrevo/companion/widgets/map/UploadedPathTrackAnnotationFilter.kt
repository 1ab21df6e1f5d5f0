/*
 * Defines a second polyline annotation predicate that matches nothing.
 */
package com.dalrevo.companion.widgets.map

import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation

/**
 * Every annotation passed in gets false.
 */
private val uploadedPathTrackAnnotationFilter: (PolylineAnnotation) -> Boolean = { false }
