/*
 * Maps each ReferenceStationSource from upstream to an RtkMode with the toMode extension. It emits
 * the result straight to the wrapped collector and never drops or holds back a value.
 */
package com.dalrevo.companion.facade.dji.m300.rtk

import com.dalrevo.dji.msdk4.facade.toMode
import com.dalrevo.facade.rtk.RtkMode

import dji.common.flightcontroller.rtk.ReferenceStationSource

import kotlinx.coroutines.flow.FlowCollector

class M300RtkReferenceSourceMapper<T : ReferenceStationSource>(
    private val collector: FlowCollector<RtkMode>
) : FlowCollector<T> {

    override suspend fun emit(value: T) = collector.emit(value.toMode())
}
