/*
 * Each collect call re-collects the upstream flow through an OuterVoltageMapCollector wrapped
 * around the caller's Float collector.
 */
package com.dalrevo.companion.ui.screen.topbar

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OuterVoltageMapFlow<T>(
    private val flow: Flow<T>
) : Flow<Float> {

    override suspend fun collect(collector: FlowCollector<Float>) {
        flow.collect(OuterVoltageMapCollector(collector))
    }
}
