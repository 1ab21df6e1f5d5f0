/*
 * Flow that turns upstream telemetry into plain floats through FloatValueCollector. Collection
 * fails if upstream emits anything other than FloatValue.
 */
package com.dalrevo.companion.widgets.obstacle

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FloatValueFlow(
    private val upstream: Flow<TelemetryValue<*>>
) : Flow<Float> {

    override suspend fun collect(collector: FlowCollector<Float>) {
        upstream.collect(FloatValueCollector(collector))
    }
}
