package com.dalrevo.companion.widgets.map

import com.mapbox.geojson.Point

/** A coincident set collapsed into one marker. [point] is the shared rendered location. */
data class WaypointGroup(val numbers: List<Int>, val point: Point) {
    val count: Int get() = numbers.size

    /** "600–604" for a consecutive run, otherwise the stacked "×N". */
    val label: String
        get() {
            // numbers must not be empty, since min() and max() throw otherwise. For 601, 600, 602
            // the span is 3, which equals count, so the label is "600–602".
            val lo = numbers.min()
            val hi = numbers.max()
            return if (hi - lo + 1 == count) "$lo–$hi" else "×$count"
        }
}
