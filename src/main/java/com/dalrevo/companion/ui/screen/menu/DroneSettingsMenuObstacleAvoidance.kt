/*
 * Emits exactly one Boolean, true only when an aircraft is given and its obstacleAvoidance is
 * non-null.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.Aircraft
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<Boolean>.emitObstacleAvoidance(aircraft: Aircraft?) {
    // Wrapping one value in flowOf and emitAll gives the same single emission as a direct emit.
    emitAll(
        flowOf(
            aircraft?.obstacleAvoidance != null
        )
    )
}
