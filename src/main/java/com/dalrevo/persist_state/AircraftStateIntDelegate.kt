/*
 * Property delegate that persists a nullable Int under a fixed AircraftState key, encoded with
 * writeInt and decoded with readInt.
 */
package com.dalrevo.persist_state

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class AircraftStateIntDelegate(
    private val state: AircraftState,
    private val key: String,
    private val defaultValue: Int?,
) : ReadWriteProperty<Any?, Int?> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): Int? {
        var nullableInt: Int? = null
        state.read(key) { input ->
            nullableInt = input.readInt()
        }
        // Falls back to defaultValue when the read callback was not invoked.
        return nullableInt ?: defaultValue
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Int?) {
        // Null writes are dropped; clearing a key needs delete.
        value ?: return
        state.put(key) { output ->
            output.writeInt(value)
        }
    }
}
