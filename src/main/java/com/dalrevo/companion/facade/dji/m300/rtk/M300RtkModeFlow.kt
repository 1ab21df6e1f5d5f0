/*
 * Turns a flow of ReferenceStationSource into a flow of RtkMode. Each collect call collects
 * upstream through a new M300RtkReferenceSourceMapper.
 */
package com.dalrevo.companion.facade.dji.m300.rtk

import com.dalrevo.facade.rtk.RtkMode

import dji.common.flightcontroller.rtk.ReferenceStationSource

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class M300RtkModeFlow(
    private val upstream: Flow<ReferenceStationSource>
) : Flow<RtkMode> {

    override suspend fun collect(collector: FlowCollector<RtkMode>) =
        upstream.collect(M300RtkReferenceSourceMapper(collector))
}
