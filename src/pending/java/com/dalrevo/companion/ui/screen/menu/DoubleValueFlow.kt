/*
 * Maps an upstream flow of telemetry items to their double values by collecting it through a
 * DoubleValueMapper.
 */
package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DoubleValueFlow(val flow: Flow<Any?>) : Flow<Double> {

    override suspend fun collect(collector: FlowCollector<Double>) {
        flow.collect(
            DoubleValueMapper(collector)
        )
    }
}
