/*
 * Turns the aircraft telemetry stream into typed flows that each carry one field. Each function
 * gets the RcLink from Koin and follows the aircraft it reports. It takes the first subsystem of
 * type T and passes on only updates whose field equals the one the selector returns.
 * transformLatest cancels the inner collection whenever a new aircraft value arrives, so values
 * from a previous aircraft never reach the output.
 */
package com.dalrevo.companion.widgets.utils

import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.vehicle.listenAircraft
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import org.koin.java.KoinJavaComponent

/**
 * T must be reified for filterIsInstance. The selector runs again for every update, so the field
 * comparison always uses the current subsystem's field.
 */
inline fun <reified T : Subsystem> listenDouble(
	crossinline selector: T.() -> TelemetryField.DoubleField
): Flow<Double?> {
	// The lazy delegate is first read in the return statement, so Koin resolves RcLink when the
	// function is called, not when the flow is collected.
	val rcLink by KoinJavaComponent.inject<RcLink>(RcLink::class.java)
	return rcLink.listenAircraft().transformLatest { aircraft ->
		val subsystem = aircraft?.filterIsInstance<T>()?.firstOrNull()
		if (aircraft == null || subsystem == null) {
			// With no aircraft or no matching subsystem, the empty flow completes at once, so
			// nothing is emitted until the next aircraft value.
			emitAll(flow { })
		} else {
			// The nullable cast lets null telemetry values through as null.
			emitAll(
				aircraft.flow
					.filter { it.field == subsystem.selector() }
					.map { it.value as Double? })
		}
	}
}

inline fun <reified T : Subsystem> listenFloat(
	crossinline selector: T.() -> TelemetryField.FloatField
): Flow<Float?> {
	val rcLink by KoinJavaComponent.inject<RcLink>(RcLink::class.java)
	return rcLink.listenAircraft().transformLatest { aircraft ->
		val subsystem = aircraft?.filterIsInstance<T>()?.firstOrNull()
		if (aircraft == null || subsystem == null) {
			emitAll(flow { })
		} else {
			emitAll(
				aircraft.flow
					.filter { it.field == subsystem.selector() }
					.map { it.value as Float? })
		}
	}
}

/**
 * Same path as listenDouble, but the non-null cast means a null value throws.
 */
inline fun <reified T : Subsystem> listenInt(
	crossinline selector: T.() -> TelemetryField.IntegerField
): Flow<Int> {
	val rcLink by KoinJavaComponent.inject<RcLink>(RcLink::class.java)
	return rcLink.listenAircraft().transformLatest { aircraft ->
		val subsystem = aircraft?.filterIsInstance<T>()?.firstOrNull()
		if (aircraft == null || subsystem == null) {
			emitAll(flow { })
		} else {
			emitAll(
				aircraft.flow
					.filter { it.field == subsystem.selector() }
					.map { it.value as Int })
		}
	}
}

/**
 * Same path as listenInt, for boolean fields.
 */
inline fun <reified T : Subsystem> listenBoolean(
	crossinline selector: T.() -> TelemetryField.BooleanField
): Flow<Boolean> {
	val rcLink by KoinJavaComponent.inject<RcLink>(RcLink::class.java)
	return rcLink.listenAircraft().transformLatest { aircraft ->
		val subsystem = aircraft?.filterIsInstance<T>()?.firstOrNull()
		if (aircraft == null || subsystem == null) {
			emitAll(flow { })
		} else {
			emitAll(
				aircraft.flow
					.filter { it.field == subsystem.selector() }
					.map { it.value as Boolean })
		}
	}
}

/**
 * Same path as listenInt, for string fields.
 */
inline fun <reified T : Subsystem> listenString(
	crossinline selector: T.() -> TelemetryField.StringField
): Flow<String> {
	val rcLink by KoinJavaComponent.inject<RcLink>(RcLink::class.java)
	return rcLink.listenAircraft().transformLatest { aircraft ->
		val subsystem = aircraft?.filterIsInstance<T>()?.firstOrNull()
		if (aircraft == null || subsystem == null) {
			emitAll(flow { })
		} else {
			emitAll(
				aircraft.flow
					.filter { it.field == subsystem.selector() }
					.map { it.value as String })
		}
	}
}
