/*
 * Copies two settings from each emitted route into the UI state: the takeoff point altitude
 * correction and whether the RC-loss failsafe continues the route.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.companion.route.Route
import com.dalrevo.facade.route.FailsafeAction
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class RouteStateCollector(private val model: UploadPanelViewModel) : FlowCollector<Route> {
    override suspend fun emit(value: Route) {
        // update may rerun this lambda on concurrent changes. Any rcLossAction other than Continue
        // sets rcLossContinue to false.
        model._uiState.update {
            it.copy(
                takeoffPointAltitudeCorrection = value.takeoffPointAltitudeCorrection,
                rcLossContinue = value.failsafe.rcLossAction == FailsafeAction.Continue,
            )
        }
    }
}
