/*
 * Property delegate that keeps a nullable Double under one key of an AircraftState, using the
 * stream's writeDouble and readDouble.
 */
package com.dalrevo.persist_state

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class AircraftStateDoubleDelegate(
    private val state: AircraftState,
    private val key: String,
    private val defaultValue: Double?,
) : ReadWriteProperty<Any?, Double?> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): Double? {
        var nullableDouble: Double? = null
        state.read(key) { input ->
            nullableDouble = input.readDouble()
        }
        // If the state never runs the callback, nullableDouble stays null and defaultValue is
        // returned.
        return nullableDouble ?: defaultValue
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Double?) {
        // A null assignment writes nothing and does not delete the key.
        value ?: return
        state.put(key) { output ->
            output.writeDouble(value)
        }
    }
}
