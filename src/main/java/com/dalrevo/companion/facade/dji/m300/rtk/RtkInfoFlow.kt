/*
 * Presents a flow of RTKState as a flow of RtkInfo; each collect call subscribes to the source
 * with a fresh RtkInfoCollector, so conversion happens only while collecting.
 */
package com.dalrevo.companion.facade.dji.m300.rtk

import com.dalrevo.facade.rtk.RtkInfo
import dji.common.flightcontroller.RTKState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RtkInfoFlow(
    private val flow: Flow<RTKState>,
    private val rtk: M300Rtk
) : Flow<RtkInfo> {
    override suspend fun collect(collector: FlowCollector<RtkInfo>) {
        flow.collect(RtkInfoCollector(collector, rtk))
    }
}
