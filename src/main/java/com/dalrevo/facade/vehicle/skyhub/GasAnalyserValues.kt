/*
 * Turns the readings of the first sensor whose type reports `isGasAnalyzer()` into a flow of
 * floats.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.SensorType
import com.dalrevo.skyhub.data.ScalarSensor
import com.dalrevo.skyhub.data.ScalarSensorEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Received events give the reading's value, or null if the reading is absent. Outdated events give
 * null, so stale data looks like no value. If no sensor matches, the flow emits one null.
 */
internal suspend fun gasAnalyserValues(sensors: Set<ScalarSensor>): Flow<Float?> =
    sensors.firstOrNull { (it.type as SensorType).isGasAnalyzer() }?.events?.map { event ->
        when (event) {
            is ScalarSensorEvent.ValueReceived -> event.value?.value
            is ScalarSensorEvent.ValueOutdated -> null
        }
    } ?: flowOf<Float?>(null)
