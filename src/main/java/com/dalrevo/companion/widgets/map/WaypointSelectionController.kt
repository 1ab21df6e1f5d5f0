package com.dalrevo.companion.widgets.map

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Shared state of waypoint re-targeting. Null until re-targeting starts.
 * [Selection.waypointNumber] is the currently selected waypoint or null until one is selected.
 */
class WaypointSelectionController {
    data class Selection(val waypointNumber: Int?)

    /**
     * Null means re-targeting is inactive. Selection(null) means it is active with nothing chosen,
     * and the two states must stay distinct.
     */
    private val _selection = MutableStateFlow<Selection?>(null)
    val selection: StateFlow<Selection?> = _selection.asStateFlow()

    fun start(waypointNumber: Int? = null) {
        _selection.value = Selection(waypointNumber)
    }

    fun select(waypointNumber: Int) {
        // Selection is a data class and StateFlow drops equal values, so selecting the same number
        // again emits nothing.
        _selection.value = Selection(waypointNumber)
    }

    fun clearSelectedWaypoint() {
        _selection.value = Selection(waypointNumber = null)
    }

    fun finish() {
        _selection.value = null
    }
}
