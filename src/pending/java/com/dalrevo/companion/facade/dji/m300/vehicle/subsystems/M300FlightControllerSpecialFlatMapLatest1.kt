package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.dalrevo.facade.rtk.Rtk
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

// Follows the latest RTK state; emits null when there is no RTK or state.
private suspend inline fun M300FlightControllerSpecialFlatMapLatest1(
    collector: FlowCollector<Any?>,
    rtk: Rtk?
) {
    // transformLatest drops the previous state's fix flow when a new state arrives, so only the
    // newest state's fixes are emitted.
    collector.emitAll(
        rtk?.state
            ?.transformLatest { state ->
                emitAll(state?.fixFlow ?: flowOf(null))
            } ?: flowOf(null)
    )
}
