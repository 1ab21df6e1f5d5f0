/*
 * Emits a single RTK fix flag into a flow collector, derived from the RTK state.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.dalrevo.facade.rtk.RtkState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

private suspend fun FlowCollector<Boolean?>.emitGpsFix(state: RtkState) {
    val fixOrNullFlow: Flow<Boolean?> = when (state) {
        is RtkState.Connected -> flowOf(state.isFixed)
        // A disabled or unconnected RTK reports false rather than null, so only a Connected state
        // can report a fix.
        RtkState.Disabled, is RtkState.Other -> flowOf(false)
    }
    emitAll(fixOrNullFlow)
}
