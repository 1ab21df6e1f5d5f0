/*
 * Narrows a telemetry stream to one boolean field, cast to BooleanValue.
 */
@file:JvmName("TelemetryBufferFlowKt")

package com.dalrevo.vsm.telemetry

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/**
 * The cast throws if a matching value is another type.
 */
@Suppress("UNCHECKED_CAST")
fun Flow<TelemetryValue<*>>.filterByField(field: TelemetryField.BooleanField): Flow<TelemetryValue.BooleanValue> =
    this.filter { it.field == field }.map { it as TelemetryValue.BooleanValue }
