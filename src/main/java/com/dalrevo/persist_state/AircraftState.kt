/*
 * Keyed store for one aircraft's values, read and written through stream callbacks.
 */
package com.dalrevo.persist_state

interface AircraftState {
    fun read(propertyKey: String, reader: DataReader)
    fun put(propertyKey: String, writer: DataWriter)
    fun delete(propertyKey: String)
}
