/*
 * Turns a flow of pairs, each holding a base station connection state and its information, into a
 * flow of M300Rtk.ServiceState. Each collect call collects upstream through a new
 * M300RtkBaseStationStateMapper that wraps the given collector.
 */
package com.dalrevo.companion.facade.dji.m300.rtk

import dji.common.flightcontroller.rtk.RTKBaseStationInformation
import dji.common.flightcontroller.rtk.RTKConnectionStateWithBaseStationReferenceSource

import kotlin.Pair

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class M300RtkBaseStationStateFlow(
    private val upstream: Flow<Pair<RTKConnectionStateWithBaseStationReferenceSource?, RTKBaseStationInformation?>>
) : Flow<M300Rtk.ServiceState?> {

    override suspend fun collect(collector: FlowCollector<M300Rtk.ServiceState?>) =
        upstream.collect(M300RtkBaseStationStateMapper(collector))
}
