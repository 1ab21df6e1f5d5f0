/*
 * Turns each Int? into a Duration counted in seconds, so 90 becomes one minute thirty seconds;
 * null is still emitted, as null.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.flow.FlowCollector

class M300FlightControllerMap27Collector<T>(
    private val downstream: FlowCollector<Duration?>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val seconds = (value as Int?)?.toDuration(DurationUnit.SECONDS)
        downstream.emit(seconds)
    }
}
