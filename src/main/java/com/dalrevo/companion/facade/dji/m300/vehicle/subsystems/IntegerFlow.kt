/*
 * Each collect starts a new upstream collection and routes its values, unchanged, to the caller
 * through an IntegerCollector.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class IntegerFlow(
    private val upstream: Flow<Int?>,
) : Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) {
        upstream.collect(IntegerCollector(collector))
    }
}
