/*
 * Adapts a nullable-Float collector to accept telemetry values, forwarding each value's payload
 * unchanged apart from the cast.
 */
package com.dalrevo.companion.utils

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

internal class RcLinkQualityMapCollector(
    private val collector: FlowCollector<Float?>
): FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // A payload that is neither a Float nor null makes this cast throw.
        collector.emit(value.value as Float?)
    }
}
