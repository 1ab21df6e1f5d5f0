/*
 * Each collect re-collects the upstream Float? flow through a NegateCollector, so the caller
 * receives every value sign-flipped, in upstream order.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NegateFlow(
    private val upstream: Flow<Float?>,
) : Flow<Float?> {
    override suspend fun collect(collector: FlowCollector<Float?>) {
        upstream.collect(NegateCollector(collector))
    }
}
