/*
 * Stores a given altitude origin in the flight controller's aircraftState under the key
 * altitude_origin. It picks a typed persistent-state delegate, then assigns the value through a
 * local delegated variable.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.persist_state.AircraftStateDoubleDelegate
import com.dalrevo.persist_state.AircraftStateFloatDelegate
import com.dalrevo.persist_state.AircraftStateIntDelegate
import com.dalrevo.persist_state.AircraftStateLongDelegate

import kotlinx.coroutines.CoroutineScope

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass

internal class AltitudeOriginUpdate(
    private val controller: FlightController,
    private val altitudeOrigin: Double
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val state = controller.aircraftState
        // Picks the persistent state delegate matching the stored value type
        val valueClass: KClass<*> = Double::class
        @Suppress("UNCHECKED_CAST")
        val property = when (valueClass) {
            Int::class -> AircraftStateIntDelegate(state, "altitude_origin", null)
            Long::class -> AircraftStateLongDelegate(state, "altitude_origin", null)
            Double::class -> AircraftStateDoubleDelegate(state, "altitude_origin", null)
            Float::class -> AircraftStateFloatDelegate(state, "altitude_origin", null)
            else -> throw IllegalArgumentException("Unsupported type ${Double::class}")
        } as ReadWriteProperty<Any?, Double?>
        var altOrigin by property
        // Assigning the delegated local calls the delegate's setValue, which is the step that
        // writes the value to the state.
        altOrigin = altitudeOrigin
    }

}
