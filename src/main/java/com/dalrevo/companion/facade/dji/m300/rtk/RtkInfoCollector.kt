/*
 * Turns each RTKState pushed into it into RtkInfo through the M300Rtk instance and emits that
 * downstream, one value per incoming value.
 */
package com.dalrevo.companion.facade.dji.m300.rtk

import com.dalrevo.facade.rtk.RtkInfo
import dji.common.flightcontroller.RTKState
import kotlinx.coroutines.flow.FlowCollector

class RtkInfoCollector(
    private val collector: FlowCollector<RtkInfo>,
    private val rtk: M300Rtk
) : FlowCollector<RTKState> {
    override suspend fun emit(value: RTKState) {
        collector.emit(rtk.adaptDjiRtkStateToRtkInfo(value))
    }
}
