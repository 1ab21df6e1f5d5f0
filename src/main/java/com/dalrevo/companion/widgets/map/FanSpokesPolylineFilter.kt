package com.dalrevo.companion.widgets.map

import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation

/** Answers false for every fan spoke polyline annotation. */
internal val FanSpokesPolylineFilter: (PolylineAnnotation) -> Boolean = { false }
