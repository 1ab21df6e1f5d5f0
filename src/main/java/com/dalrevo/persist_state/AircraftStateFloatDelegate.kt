/*
 * Property delegate that keeps a nullable Float under one AircraftState key, written with
 * writeFloat and read back with readFloat.
 */
package com.dalrevo.persist_state

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class AircraftStateFloatDelegate(
    private val state: AircraftState,
    private val key: String,
    private val defaultValue: Float?,
) : ReadWriteProperty<Any?, Float?> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): Float? {
        var nullableFloat: Float? = null
        state.read(key) { input ->
            nullableFloat = input.readFloat()
        }
        // A read whose callback never ran leaves nullableFloat null, so defaultValue is used.
        return nullableFloat ?: defaultValue
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Float?) {
        // Assigning null is ignored, so the stored value stays in place.
        value ?: return
        state.put(key) { output ->
            output.writeFloat(value)
        }
    }
}
