package com.dalrevo.companion.widgets.map

import com.mapbox.maps.plugin.annotation.generated.CircleAnnotation

/** Answers false for every waypoint dot circle annotation. */
internal val WaypointDotFilter: (CircleAnnotation) -> Boolean = { false }
