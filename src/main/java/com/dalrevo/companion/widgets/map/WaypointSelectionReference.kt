/*
 * Wraps a WaypointSelectionController as an (Int) -> Unit function that passes each value to
 * select.
 */
package com.dalrevo.companion.widgets.map

private class WaypointSelectionReference(private val receiver: WaypointSelectionController) : (Int) -> Unit {
    override fun invoke(p1: Int) = receiver.select(p1)
}
