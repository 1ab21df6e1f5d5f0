/*
 * Maps each ConnectionFailSafeBehavior to a FailsafeAction: HOVER to Wait, LANDING to Land,
 * GO_HOME to ReturnHome.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.dalrevo.facade.route.FailsafeAction

import dji.common.flightcontroller.ConnectionFailSafeBehavior

import kotlinx.coroutines.flow.FlowCollector

class M300FlightControllerMap28Collector<T>(
    private val downstream: FlowCollector<FailsafeAction?>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // The when is an expression covering every enum constant plus null, so a new SDK constant
        // stops compilation until it is mapped here.
        val action = when (value as ConnectionFailSafeBehavior?) {
            ConnectionFailSafeBehavior.HOVER -> FailsafeAction.Wait
            ConnectionFailSafeBehavior.LANDING -> FailsafeAction.Land
            ConnectionFailSafeBehavior.GO_HOME -> FailsafeAction.ReturnHome
            // UNKNOWN emits null, the same as a missing value, so downstream cannot tell the two
            // apart.
            ConnectionFailSafeBehavior.UNKNOWN -> {
                null
            }
            null -> null
        }

        downstream.emit(action)
    }
}
