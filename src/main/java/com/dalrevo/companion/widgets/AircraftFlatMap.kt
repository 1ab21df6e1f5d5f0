/*
 * Streams the remote controller's aircraft values into this collector, suspending until that flow
 * completes.
 */
package com.dalrevo.companion.widgets

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.RemoteController

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.emitAll

suspend fun FlowCollector<Aircraft?>.emitAircraftFlow(controller: RemoteController?) {
	// With no controller, an empty flow completes at once and nothing is emitted.
	emitAll(controller?.aircraft ?: emptyFlow())
}
