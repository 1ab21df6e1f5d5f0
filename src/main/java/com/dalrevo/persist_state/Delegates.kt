/*
 * Builds a persisted property delegate for the reified type T. It picks the typed delegate that
 * matches Int, Long, Double or Float, and any other type throws IllegalArgumentException.
 */
package com.dalrevo.persist_state

import kotlin.properties.ReadWriteProperty

@Suppress("UNCHECKED_CAST")
inline fun <reified T> AircraftState.key(
    key: String,
    defaultValue: T? = null,
): ReadWriteProperty<Any?, T> {
    // Each branch matches T's class, so the cast of defaultValue there agrees with the type that
    // delegate stores.
    return when(T::class) {
        Int::class    -> AircraftStateIntDelegate(this, key, defaultValue as Int?)
        Long::class   -> AircraftStateLongDelegate(this, key, defaultValue as Long?)
        Double::class -> AircraftStateDoubleDelegate(this, key, defaultValue as Double?)
        Float::class  -> AircraftStateFloatDelegate(this, key, defaultValue as Float?)
        else -> throw IllegalArgumentException("Unsupported type ${T::class}")
    } as ReadWriteProperty<Any?, T>
}
