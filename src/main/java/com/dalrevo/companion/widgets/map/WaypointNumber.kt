package com.dalrevo.companion.widgets.map

import com.mapbox.geojson.Point

/** A waypoint's identity: its task [number] and its [point]. */
data class WaypointNumber(val number: Int, val point: Point)
