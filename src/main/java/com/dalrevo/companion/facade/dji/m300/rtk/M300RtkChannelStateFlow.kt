/*
 * Turns a flow of nullable NetworkServiceState into a flow of M300Rtk.ServiceState. Each collect
 * call collects upstream through a new M300RtkChannelStateMapper.
 */
package com.dalrevo.companion.facade.dji.m300.rtk

import dji.common.flightcontroller.rtk.NetworkServiceState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class M300RtkChannelStateFlow(
    private val upstream: Flow<NetworkServiceState?>
) : Flow<M300Rtk.ServiceState?> {

    override suspend fun collect(collector: FlowCollector<M300Rtk.ServiceState?>) =
        upstream.collect(M300RtkChannelStateMapper(collector))
}
