package com.dalrevo.companion.facade.dji.m300.rtk

import com.dalrevo.facade.rtk.RtkState

import dji.common.flightcontroller.rtk.RTKBaseStationInformation
import dji.common.flightcontroller.rtk.RTKConnectionStateWithBaseStationReferenceSource

import kotlin.Pair

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a base station connection state and its information to [M300Rtk.ServiceState];
 * a base station is never reported as disabled.
 */
class M300RtkBaseStationStateMapper<T : Pair<RTKConnectionStateWithBaseStationReferenceSource?, RTKBaseStationInformation?>>(
    private val collector: FlowCollector<M300Rtk.ServiceState?>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        value.let {
            // Always emits a non-null state; only CONNECTED yields connected, so a null connection
            // state reads as disconnected, and missing information gives the unknown name.
            M300Rtk.ServiceState(
                it.first == RTKConnectionStateWithBaseStationReferenceSource.CONNECTED,
                false,
                it.second?.baseStationName ?: RtkState.Other.Unknown.details
            )
        }.let { collector.emit(it) }
    }
}
