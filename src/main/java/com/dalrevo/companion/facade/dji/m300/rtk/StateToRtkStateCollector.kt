/*
 * Maps each combined M300Rtk.State to an RtkState, logging its fields at trace level first, then
 * emits the result downstream.
 */
package com.dalrevo.companion.facade.dji.m300.rtk

import com.dalrevo.facade.rtk.RtkState
import kotlinx.coroutines.flow.FlowCollector

class StateToRtkStateCollector(
    private val collector: FlowCollector<RtkState>
) : FlowCollector<M300Rtk.State> {
    override suspend fun emit(value: M300Rtk.State) {
        M300Rtk.log.trace(
            "Received RTK state combine: {'isRtkConnected'={}, 'isFixed'={}, 'serviceDisabled'={}, 'description'='{}'}",
            value.connected,
            value.fixed,
            value.serviceDisabled,
            value.description
        )

        // Order matters: a lost link gives Disabled even if the service reports connected, and a
        // connected service wins over serviceDisabled.
        val state = when {
            !value.connected -> RtkState.Disabled
            value.serviceConnected -> RtkState.Connected(value.fixed)
            value.serviceDisabled -> RtkState.Disabled
            else -> RtkState.Other(value.description)
        }
        collector.emit(state)
    }
}
