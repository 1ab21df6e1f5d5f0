/*
 * Converts each upstream network service state into an M300Rtk.ServiceState and emits it to the
 * wrapped collector, one output for each input.
 */
package com.dalrevo.companion.facade.dji.m300.rtk

import com.dalrevo.dji.msdk4.facade.description
import com.dalrevo.dji.msdk4.facade.isRtkConnected
import com.dalrevo.dji.msdk4.facade.isRtkDisabled
import com.dalrevo.facade.rtk.RtkState

import dji.common.flightcontroller.rtk.NetworkServiceState

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps network RTK service states to [M300Rtk.ServiceState]; a missing channel state
 * counts as neither connected nor disabled.
 */
class M300RtkChannelStateMapper<T : NetworkServiceState?>(
    private val collector: FlowCollector<M300Rtk.ServiceState?>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // A null upstream value is emitted as null rather than as a default state.
        collector.emit(value?.let {
            // Each field falls back on its own when channelState is null: connected and disabled
            // become false, and the description becomes RtkState.Other.Unknown.details.
            M300Rtk.ServiceState(
                it.channelState?.isRtkConnected ?: false,
                it.channelState?.isRtkDisabled ?: false,
                it.channelState?.description ?: RtkState.Other.Unknown.details
            )
        })
    }
}
