/*
 * Adapts a flow of SDK connection fail-safe behaviours into FailsafeAction values; each collect
 * subscribes to the source and routes every element through the matching collector.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.dalrevo.facade.route.FailsafeAction

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import dji.common.flightcontroller.ConnectionFailSafeBehavior

class M300FlightControllerMap28(
    private val source: Flow<ConnectionFailSafeBehavior?>,
) : Flow<FailsafeAction?> {
    override suspend fun collect(collector: FlowCollector<FailsafeAction?>) {
        source.collect(M300FlightControllerMap28Collector(collector))
    }
}
