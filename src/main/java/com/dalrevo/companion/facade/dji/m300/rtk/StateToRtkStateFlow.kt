/*
 * Presents a flow of M300Rtk.State as RtkState by wrapping each collector in a
 * StateToRtkStateCollector, so mapping runs during collection.
 */
package com.dalrevo.companion.facade.dji.m300.rtk

import com.dalrevo.facade.rtk.RtkState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StateToRtkStateFlow(
    private val flow: Flow<M300Rtk.State>
) : Flow<RtkState> {
    override suspend fun collect(collector: FlowCollector<RtkState>) {
        flow.collect(StateToRtkStateCollector(collector))
    }
}
