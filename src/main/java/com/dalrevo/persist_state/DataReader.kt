/*
 * Callback that decodes a value from the stream that AircraftState.read supplies.
 */
package com.dalrevo.persist_state

import java.io.DataInputStream

fun interface DataReader {
    fun read(input: DataInputStream)
}
