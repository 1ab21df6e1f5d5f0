/*
 * Gives a remote-controller link a current controller state and helpers that turn it into
 * per-field telemetry flows. listenAircraft follows the controller's aircraft flow and switches
 * whenever the controller changes. listen then takes the first subsystem of the requested type on
 * that aircraft and filters the aircraft's telemetry stream down to one field, converting each
 * value. The typed variants only add a safe cast, so a value of another type becomes null instead
 * of throwing.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryEnum
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryField.BooleanField
import com.dalrevo.vsm.telemetry.TelemetryField.DoubleField
import com.dalrevo.vsm.telemetry.TelemetryField.EnumField
import com.dalrevo.vsm.telemetry.TelemetryField.FloatField
import com.dalrevo.vsm.telemetry.TelemetryField.IntegerField
import com.dalrevo.vsm.telemetry.TelemetryField.StringField
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

interface RcLink {

    val rc: StateFlow<RemoteController?>

    fun onDestroy()
}

/**
 * Follows the field chosen by [selector] on the first subsystem of type [T2]
 * of the current aircraft; emits null while there is no aircraft or no such subsystem.
 */
inline fun <T1 : TelemetryField<*>, reified T2 : Subsystem, R> RcLink.listen(
	crossinline selector: (T2) -> T1,
	crossinline getValue: (TelemetryValue<*>) -> R
): Flow<R?> {
	// transformLatest cancels the previous inner flow when a new aircraft arrives, so values from
	// a replaced aircraft stop at once.
	return listenAircraft().transformLatest { aircraft ->
		emitAll(
			if (aircraft == null) {
				flow<R?> { emit(null) }
			} else {
				val subsystem = aircraft.filterIsInstance<T2>().firstOrNull()
				if (subsystem == null) {
					flow<R?> { emit(null) }
				} else {
					// The selector runs again for every item, and each result is compared by
					// equality with that item's field.
					aircraft.flow
						.filter { it.field == selector(subsystem) }
						.map { getValue(it) }
				}
			}
		)
	}
}

fun RcLink.listenAircraft(): Flow<Aircraft?> {
	// A null controller yields a single null, and a new controller cancels collection of the old
	// one's aircraft flow.
	return rc.transformLatest { rc ->
		emitAll(rc?.aircraft ?: flowOf(null))
	}
}

inline fun <reified T : Subsystem> RcLink.listenString(
	crossinline selector: (T) -> StringField
): Flow<String?> {
	return listen(selector) { it.value as? String }
}

inline fun <reified T : Subsystem> RcLink.listenDouble(
	crossinline selector: (T) -> DoubleField
): Flow<Double?> {
	return listen(selector) { it.value as? Double }
}

inline fun <reified T : Subsystem> RcLink.listenInt(
	crossinline selector: (T) -> IntegerField
): Flow<Int?> {
	return listen(selector) { it.value as? Int }
}

inline fun <reified T : Subsystem> RcLink.listenFloat(
	crossinline selector: (T) -> FloatField
): Flow<Float?> {
	return listen(selector) { it.value as? Float }
}

inline fun <reified T : Subsystem> RcLink.listenBoolean(
	crossinline selector: (T) -> BooleanField
): Flow<Boolean?> {
	return listen(selector) { it.value as? Boolean }
}

inline fun <reified T : Subsystem, reified E> RcLink.listenEnum(
	crossinline selector: (T) -> EnumField<E>
): Flow<Enum<E>?> where
	E : Enum<E>,
	E : TelemetryEnum {
	// The cast to E works because E is reified through inlining; values of another enum type come
	// out as null.
	return listen(selector) { it.value as? E }
}
