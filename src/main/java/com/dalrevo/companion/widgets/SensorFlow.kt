/*
 * Emits each sensor in the set once, in the set's iteration order, then completes.
 */
package com.dalrevo.companion.widgets

import com.dalrevo.skyhub.data.ScalarSensor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

fun sensorFlow(sensors: Set<ScalarSensor>): Flow<ScalarSensor> = sensors.asFlow()
