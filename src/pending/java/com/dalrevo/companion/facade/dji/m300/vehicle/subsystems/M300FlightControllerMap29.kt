/*
 * Adapts a flow of remote-controller mode channels from the SDK's OSD push data into nullable
 * RcFlightMode values, re-collecting the source through the matching collector on every collect.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.dalrevo.facade.vehicle.RcFlightMode

import dji.midware.data.model.P3.DataOsdGetPushCommon

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class M300FlightControllerMap29(
    private val source: Flow<DataOsdGetPushCommon.RcModeChannel?>,
) : Flow<RcFlightMode?> {
    override suspend fun collect(collector: FlowCollector<RcFlightMode?>) {
        source.collect(M300FlightControllerMap29Collector(collector))
    }
}
