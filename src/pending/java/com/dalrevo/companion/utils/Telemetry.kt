package com.dalrevo.companion.utils

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

/**
 * Values of the float field picked by [selector], preceded by null.
 * Without a subsystem the flow only emits null.
 */
inline fun Flow<TelemetryValue<*>>.listenFloat(
    fc: Subsystem?,
    crossinline selector: (Subsystem) -> TelemetryField.FloatField
): Flow<Float?> {
    // The source flow is never collected here; the result completes after its single null.
    if (fc == null) return flow { emit(null) }
    // selector runs once per incoming value; the cast below relies on every value of a float field
    // being a FloatValue.
    return filter { it.field == selector(fc) }
        .map<TelemetryValue<*>, Float?> { (it as TelemetryValue.FloatValue).value }
        .onStart { emit(null) }
}

/**
 * Values of the integer field picked by [selector], preceded by null.
 * Without a subsystem the flow only emits null.
 */
inline fun Flow<TelemetryValue<*>>.listenInt(
    fc: Subsystem?,
    crossinline selector: (Subsystem) -> TelemetryField.IntegerField
): Flow<Int?> {
    if (fc == null) return flow { emit(null) }
    // Same as listenFloat: the cast assumes values of an integer field are IntegerValue.
    return filter { it.field == selector(fc) }
        .map<TelemetryValue<*>, Int?> { (it as TelemetryValue.IntegerValue).value }
        .onStart { emit(null) }
}
