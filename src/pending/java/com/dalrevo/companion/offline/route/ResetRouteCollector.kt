/*
 * On each opened-route emission, resets the model and records whether the route has any selectable
 * waypoints. It then reapplies the default start-from choice, depending on whether a breakpoint
 * waypoint exists.
 */
package com.dalrevo.companion.offline.route

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class ResetRouteCollector(private val model: UploadPanelViewModel) : FlowCollector<OpenedRoute?> {
    override suspend fun emit(route: OpenedRoute?) {
        model.reset()

        model._uiState.update {
            it.copy(
                currentStateSupported = route?.selectableWaypointNumbers?.isNotEmpty() == true,
            )
        }

        val breakpoint = model.breakpointWaypointNumber(route)
        model.onStartFromDefault(ifBreakpointExists = breakpoint != null)
    }
}
