package com.dalrevo.companion.widgets.map

import com.mapbox.geojson.Point

/** A fanned cluster: its [group] and the [ringPoints] its members are drawn at. */
internal data class WaypointFan(
    val group: WaypointGroup,
    val ringPoints: List<Point>,
)
