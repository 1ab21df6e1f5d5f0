/*
 * Translates each RcModeChannel into an RcFlightMode and emits the result, including null, for
 * every element.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.dalrevo.facade.vehicle.RcFlightMode

import dji.midware.data.model.P3.DataOsdGetPushCommon

import kotlinx.coroutines.flow.FlowCollector

class M300FlightControllerMap29Collector<T>(
    private val downstream: FlowCollector<RcFlightMode?>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // The when is exhaustive over the enum plus null, so a new channel constant stops
        // compilation until it is handled here.
        val m = when (value as DataOsdGetPushCommon.RcModeChannel?) {
            DataOsdGetPushCommon.RcModeChannel.MAN -> RcFlightMode.Manual
            DataOsdGetPushCommon.RcModeChannel.ATTITUDE -> RcFlightMode.Attitude
            DataOsdGetPushCommon.RcModeChannel.P -> RcFlightMode.Positioning
            DataOsdGetPushCommon.RcModeChannel.S -> RcFlightMode.Sport
            DataOsdGetPushCommon.RcModeChannel.F -> RcFlightMode.Function
            // M maps to Manual just as MAN does, so downstream cannot tell these two channels
            // apart.
            DataOsdGetPushCommon.RcModeChannel.M -> RcFlightMode.Manual
            DataOsdGetPushCommon.RcModeChannel.T -> RcFlightMode.Gentle
            DataOsdGetPushCommon.RcModeChannel.TRIPOD -> RcFlightMode.Tripod
            // These four channels have no RcFlightMode counterpart and emit null, the same as a
            // missing value.
            DataOsdGetPushCommon.RcModeChannel.NORMAL -> null
            DataOsdGetPushCommon.RcModeChannel.YAWOPEN -> null
            DataOsdGetPushCommon.RcModeChannel.ATTI_Pfree -> null
            DataOsdGetPushCommon.RcModeChannel.ATTI_Pfree_D -> null
            null -> null
        }

        downstream.emit(m)
    }
}
