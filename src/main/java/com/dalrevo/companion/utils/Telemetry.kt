/*
 * Turns the aircraft telemetry stream into flows of single field values. The two extension
 * functions filter a telemetry flow the caller already holds, using a field chosen from a
 * subsystem the caller passes in. The reified helpers start from the rc link's aircraft flow and
 * take the first subsystem of type T. Each time a new aircraft arrives, they switch to that
 * aircraft's own flow and cancel the one they were following. listenRcLinkQuality works the same
 * way, but finds its field by id rather than through a selector.
 */
package com.dalrevo.companion.utils

import com.dalrevo.companion.Application
import com.dalrevo.facade.vehicle.listenAircraft
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryEnum
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest

/**
 * Values of the float field picked by [selector], preceded by null.
 * Without a subsystem the flow only emits null.
 */
inline fun Flow<TelemetryValue<*>>.listenFloat(
    fc: Subsystem?,
    crossinline selector: (Subsystem) -> TelemetryField.FloatField
): Flow<Float?> {
    // Returning a one-item flow keeps the return type non-nullable, so collectors still get a
    // single null for their empty state.
    if (fc == null) return flow { emit(null) }
    // The selector runs again for every incoming value, and the field it returns is compared with
    // ==. A matching value that is not a FloatValue makes the cast throw. onStart emits null
    // before the first match, so a collector starts in an unknown state.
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
    // Same as listenFloat above, but a matching value must be an IntegerValue or the cast throws.
    if (fc == null) return flow { emit(null) }
    return filter { it.field == selector(fc) }
        .map<TelemetryValue<*>, Int?> { (it as TelemetryValue.IntegerValue).value }
        .onStart { emit(null) }
}

/**
 * transformLatest cancels the running emitAll when another aircraft arrives, so values from an old
 * aircraft never mix with the new one's.
 */
inline fun <reified T : Subsystem> listenDouble(crossinline selector: (T) -> TelemetryField.DoubleField) =
    Application.rcLink.listenAircraft().transformLatest { aircraft ->
        val subsystem = aircraft?.filterIsInstance<T>()?.firstOrNull()

        // Without an aircraft, or with one that lacks subsystem T, exactly one null is emitted,
        // and then the flow waits for the next aircraft emission.
        if (aircraft == null || subsystem == null) {
            flow {
                emit(null)
            }
        } else {
            aircraft.flow.filter { value ->
                value.field == selector(subsystem)
            }.map { value ->
                value.value as Double?
            }
        }.let {
            // emitAll suspends until the inner flow ends or a newer aircraft cancels it.
            emitAll(it)
        }
    }

/**
 * Same switching as listenDouble. A payload that is not Float fails the cast and ends the flow
 * with an exception.
 */
inline fun <reified T : Subsystem> listenFloat(crossinline selector: (T) -> TelemetryField.FloatField) =
    Application.rcLink.listenAircraft().transformLatest { aircraft ->
        val subsystem = aircraft?.filterIsInstance<T>()?.firstOrNull()

        if (aircraft == null || subsystem == null) {
            flow {
                emit(null)
            }
        } else {
            aircraft.flow.filter { value ->
                value.field == selector(subsystem)
            }.map { value ->
                value.value as Float?
            }
        }.let {
            emitAll(it)
        }
    }

/**
 * Same as listenFloat, except the cast is to Int?.
 */
inline fun <reified T : Subsystem> listenInt(crossinline selector: (T) -> TelemetryField.IntegerField) =
    Application.rcLink.listenAircraft().transformLatest { aircraft ->
        val subsystem = aircraft?.filterIsInstance<T>()?.firstOrNull()

        if (aircraft == null || subsystem == null) {
            flow {
                emit(null)
            }
        } else {
            aircraft.flow.filter { value ->
                value.field == selector(subsystem)
            }.map { value ->
                value.value as Int?
            }
        }.let {
            emitAll(it)
        }
    }

/**
 * Same as listenFloat, except the cast is to Boolean?.
 */
inline fun <reified T : Subsystem> listenBoolean(crossinline selector: (T) -> TelemetryField.BooleanField) =
    Application.rcLink.listenAircraft().transformLatest { aircraft ->
        val subsystem = aircraft?.filterIsInstance<T>()?.firstOrNull()

        if (aircraft == null || subsystem == null) {
            flow {
                emit(null)
            }
        } else {
            aircraft.flow.filter { value ->
                value.field == selector(subsystem)
            }.map { value ->
                value.value as Boolean?
            }
        }.let {
            emitAll(it)
        }
    }

/**
 * Same as listenFloat, except the cast is to String?.
 */
inline fun <reified T : Subsystem> listenString(crossinline selector: (T) -> TelemetryField.StringField) =
    Application.rcLink.listenAircraft().transformLatest { aircraft ->
        val subsystem = aircraft?.filterIsInstance<T>()?.firstOrNull()

        if (aircraft == null || subsystem == null) {
            flow {
                emit(null)
            }
        } else {
            aircraft.flow.filter { value ->
                value.field == selector(subsystem)
            }.map { value ->
                value.value as String?
            }
        }.let {
            emitAll(it)
        }
    }

/**
 * Because E is reified, the cast in map is checked at runtime against the concrete enum type.
 */
inline fun <reified T : Subsystem, reified E> listenEnum(crossinline selector: (T) -> TelemetryField.EnumField<E>) where E : Enum<E>, E : TelemetryEnum =
    Application.rcLink.listenAircraft().transformLatest { aircraft ->
        val subsystem = aircraft?.filterIsInstance<T>()?.firstOrNull()

        if (aircraft == null || subsystem == null) {
            // The explicit type argument makes both branches Flow<E?>, so the if expression has
            // one type to pass to emitAll.
            flow<E?> {
                emit(null)
            }
        } else {
            aircraft.flow.filter { value ->
                value.field == selector(subsystem)
            }.map { value ->
                value.value as E?
            }
        }.let {
            emitAll(it)
        }
    }

/**
 * Any Number payload is converted to Float and non-numeric payloads become null instead of
 * throwing. For example, when only uplink_level exists, its integer values arrive as floats.
 */
fun listenRcLinkQuality() = Application.rcLink.listenAircraft().flatMapLatest { aircraft ->
    val fc = aircraft?.filterIsInstance<FlightController>()?.firstOrNull()
    // Falls back to uplink_level when rc_link_quality is not reported.
    val field = (fc?.firstOrNull { it.id == "rc_link_quality" }
        ?: fc?.firstOrNull { it.id == "uplink_level" })

    // A missing flight controller, or one reporting neither id, takes the flowOf(null) branch.
    if (aircraft != null && field != null) {
        aircraft.flow.filter { value ->
            value.field == field
        }.map { value ->
            (value.value as? Number)?.toFloat()
        }
    } else {
        // This flow completes after one item, and flatMapLatest then keeps waiting for the next
        // aircraft.
        flowOf(null)
    }
}
