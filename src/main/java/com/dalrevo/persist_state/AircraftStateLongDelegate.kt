/*
 * Property delegate that stores a nullable Long under one AircraftState key, with writeLong on
 * assignment and readLong on access.
 */
package com.dalrevo.persist_state

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class AircraftStateLongDelegate(
    private val state: AircraftState,
    private val key: String,
    private val defaultValue: Long?,
) : ReadWriteProperty<Any?, Long?> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): Long? {
        var nullableLong: Long? = null
        state.read(key) { input ->
            nullableLong = input.readLong()
        }
        // Returns defaultValue if the state did not call the read callback.
        return nullableLong ?: defaultValue
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Long?) {
        // Setting null does nothing and leaves the previous value stored.
        value ?: return
        state.put(key) { output ->
            output.writeLong(value)
        }
    }
}
